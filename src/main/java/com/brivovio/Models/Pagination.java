package com.brivovio.Models;

import com.google.gson.annotations.SerializedName;

/**
 * Paging data, filled by Gson from "meta.pagination". A JSON null next page reads as 0.
 */
public class Pagination {

    @SerializedName("next_page")
    private int nextPage;

    public int getNextPage() {
        return nextPage;
    }
}
