/*
 * Holds one contact name with one of its phone numbers; the constructor sets both, and they are
 * only read afterwards.
 */
package com.dorderia.contacts.egypt;

/**
 * A contact's name and one of its numbers, as a list row shows it.
 */
public class MyContact {

    private String name;
    private String number;

    public MyContact(String name, String number) {
        this.name = name;
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }
}
