package com.tellalin.vast;

/** Fetches a VAST document (or wrapper target); null or "" means it could not be fetched. */
public interface UrlFetcher {

    String fetch(String url);
}
