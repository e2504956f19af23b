/*
 * Wraps a list of WandoujiaApp entries; appList stays null until it is set or filled.
 */
package com.renmerel.appso.model;

import java.util.List;

public class WandoujiaAppSearchResponse {

    private List<WandoujiaApp> appList;

    public List<WandoujiaApp> getAppList() {
        return appList;
    }

    public void setAppList(List<WandoujiaApp> appList) {
        this.appList = appList;
    }
}
