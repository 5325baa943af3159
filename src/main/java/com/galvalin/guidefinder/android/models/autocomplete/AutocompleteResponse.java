/*
 * Autocomplete result: a list of predictions, each a description and a place id. The list is never
 * created here, so it can be null.
 */
package com.galvalin.guidefinder.android.models.autocomplete;

import java.util.List;

public class AutocompleteResponse {

    private List<Prediction> predictions;

    public List<Prediction> getPredictions() {
        return predictions;
    }

    public static class Prediction {

        private String description;
        private String place_id;

        public String getDescription() {
            return description;
        }

        public String getPlace_id() {
            return place_id;
        }
    }
}
