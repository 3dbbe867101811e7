/*
 * Race option identified by a numeric id. toString gives a fixed label for ids 2 through 10 and an
 * empty string for any other id. Equality and hashing use only the id, so two Race objects with
 * the same id match in lists and sets.
 */
package com.selnovia.colordatingnew;

public class Race {

    public int id;

    public Race(int id) {
        this.id = id;
    }

    @Override
    public String toString(){
        String result = "";
        switch (id) {
            case 2:
                result = "White";
                break;
            case 3:
                result = "Black";
                break;
            case 4:
                result = "Asian";
                break;
            case 5:
                result = "Middle Eastern";
                break;
            case 6:
                result = "Hispanic / Latin";
                break;
            case 7:
                result = "Native American";
                break;
            case 8:
                result = "Pacific Islander";
                break;
            case 9:
                result = "Indian";
                break;
            case 10:
                result = "Other";
                break;
            default:
                break;
        }
        return result;
    }

    @Override
    public int hashCode() {
        // The hash is the id itself, which fits equals comparing ids only.
        return id;
    }
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Race))
            return false;
        if (obj == this)
            return true;

        Race rhs = (Race) obj;
        return rhs.id == id;
    }

    static int raceNumber(){
        return 8;
    }
}
