// Stand-in for the promotion server's client model (the maker's server is not rebuilt): a group campaign's page info.
package com.promo.model;

/** Status of a group campaign's page. */
public class FacebookPageInfo {

    private final String status;

    public FacebookPageInfo(String status) {
        this.status = status;
    }

    /** The page's status. */
    public String getStatus() {
        return status;
    }
}
