// Stand-in for the 360 renderer's bitmap texture (see MDVRLibrary): the callback that receives a bitmap.
package com.tellalin.md360director.vrlib.texture;

import android.graphics.Bitmap;

public class MD360BitmapTexture {
    public interface Callback {
        void texture(Bitmap bitmap);
    }
}
