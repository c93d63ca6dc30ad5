package com.ixrera.mtsm.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * Carries a list of detail items between screens in a Bundle.
 */
public class MyList implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * HashMap is Serializable, so this passes through a Bundle as long as the List is too, as
     * ArrayList is.
     */
    private List<HashMap<String, String>> list;

    public List<HashMap<String, String>> getList() {
        return list;
    }

    public void setList(List<HashMap<String, String>> list) {
        this.list = list;
    }
}
