// Stand-in for the Facebook SDK's GraphResponse: carries only an error text.
package com.facebook;

public class GraphResponse {
    private final String error;

    GraphResponse(String error) { this.error = error; }

    @Override
    public String toString() { return "{Response: graphObject: null, error: " + error + "}"; }
}
