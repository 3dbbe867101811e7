package com.selnovia.colordatingnew;

public class Gender {

    public int id;

    public Gender(int id) {
        this.id = id;
    }

    /**
     * Id 0 is Male and 1 is Female, as the picker lists them; any other id gives an empty string.
     */
    @Override
    public String toString() {
        switch (id) {
            case 0:
                return "Male";
            case 1:
                return "Female";
            default:
                return "";
        }
    }

    /**
     * equals and hashCode depend only on id, like Race.
     */
    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Gender))
            return false;
        return ((Gender) obj).id == id;
    }
}
