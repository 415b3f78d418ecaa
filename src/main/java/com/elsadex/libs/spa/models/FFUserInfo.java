package com.elsadex.libs.spa.models;

/** Name, contact and postal address of a person, as sent to the page for an address form. */
public class FFUserInfo {
    public String email;
    public String street;
    public String city;
    public String postalCode;
    public String phone;
    public String firstName;
    public String lastName;
    public String region;
}
