package com.brivovio.Models;

import java.util.ArrayList;

/**
 * A page of categories plus the pagination held by ApiResponse.
 */
public class CategoryApiResponse extends ApiResponse {

    public ArrayList<Category> mCategories;

    public CategoryApiResponse(ArrayList<Category> categories, Pagination pagination) {
        this.mCategories = categories;
        this.mPagination = pagination;
    }
}
