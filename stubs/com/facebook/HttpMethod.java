// Stand-in for the Facebook SDK enum (not the real SDK): HTTP method of a GraphRequest.
package com.facebook;

public enum HttpMethod { GET, POST, DELETE }
