/*
 * Holds a numbered set of integer variants parsed from a JSON array, where each entry is an object
 * with an "integer" value, together with the set's index. The list and index can be passed through
 * a Parcel: the list goes in as an int array and the index follows, and the Parcel constructor
 * reads them back in that order.
 */
package com.velvalio.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ENKExerciseSet implements Parcelable {

    private ArrayList<Integer> variants;
    private int index;

    /**
     * Entries that are not objects are skipped. Integer.valueOf throws NumberFormatException when
     * "integer" is missing or not a number, since optString then returns text that does not parse.
     * For example, [{"integer":"3"},{"integer":7}] gives [3, 7], because optString turns the
     * number 7 into "7".
     */
    public ENKExerciseSet(JSONArray jsonArray, int index) {
        if (jsonArray != null) {
            variants = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                if (jsonObject != null) {
                    Integer value = Integer.valueOf(jsonObject.optString("integer"));
                    if (value != null) {
                        variants.add(value);
                    }
                }
            }
        }
        // Set even when the array is null, in which case variants stays null.
        this.index = index;
    }

    public ArrayList<Integer> getVariants() {
        return variants;
    }

    public void setVariants(ArrayList<Integer> variants) {
        this.variants = variants;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null list is written as a null array so the reader can restore null. For example, [2,
        // 5] is written as {2, 5}, followed by the index.
        int[] variantsArray = variants != null ? new int[variants.size()] : null;
        if (variantsArray != null) {
            for (int i = 0; i < variantsArray.length; i++) {
                variantsArray[i] = variants.get(i);
            }
        }
        dest.writeIntArray(variantsArray);
        dest.writeInt(index);
    }

    public ENKExerciseSet(Parcel parcel){
        // createIntArray returns null for an array written as null, leaving variants null as it
        // was before writing.
        int[] variantsArray = parcel.createIntArray();
        if (variantsArray != null) {
            variants = new ArrayList<>(variantsArray.length);
            for (int value : variantsArray) {
                variants.add(value);
            }
        }
        index = parcel.readInt();
    }

    public static final Creator<ENKExerciseSet> CREATOR = new Creator<ENKExerciseSet>() {
        @Override
        public ENKExerciseSet createFromParcel(Parcel source) {
            return new ENKExerciseSet(source);
        }

        @Override
        public ENKExerciseSet[] newArray(int size) {
            return new ENKExerciseSet[size];
        }
    };
}
