/*
 * Holds a single status string for a recommendation, with no fixed set of values.
 */
package com.selnoto.android.model;

public class RecommendStatusModel {
    public String status;
}
