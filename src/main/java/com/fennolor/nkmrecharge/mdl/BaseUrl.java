/*
 * Supplies the server base address that screens put before endpoint paths: the nkm.baseurl system
 * property when set, otherwise the decrypted default.
 */
package com.fennolor.nkmrecharge.mdl;

import com.fennolor.nkmrecharge.jsnprs.bclass;

public class BaseUrl {
    bclass bc = new bclass();
    String decrypted = new String(bc.decrypt("ZDFhMjQ2YjM3YVSDAXjRhODZhODVhOGFmZCXWQ3ZTzxcasFhZTI0MzI="));
    private String base_urllink = System.getProperty("nkm.baseurl", decrypted);
    public String getBase_urllink() {
        return base_urllink;
    }
    public void setBase_urllink(String base_urllink) {
        this.base_urllink = base_urllink;
    }



}
