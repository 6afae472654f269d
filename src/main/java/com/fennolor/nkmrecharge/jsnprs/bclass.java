/*
 * A plain stand-in: the shipped string that BaseUrl hands in hides the real server's address and
 * is not decoded here. decrypt gives back the text it is given, unchanged; the base URL the app uses
 * comes from the "nkm.baseurl" setting (see BaseUrl).
 */
package com.fennolor.nkmrecharge.jsnprs;

public class bclass {

    public String decrypt(String text) {
        return text;
    }
}
