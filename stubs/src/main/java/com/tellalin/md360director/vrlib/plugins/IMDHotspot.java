// Stand-in for the 360 renderer's hotspot type (see MDVRLibrary).
package com.tellalin.md360director.vrlib.plugins;

public interface IMDHotspot {
}
