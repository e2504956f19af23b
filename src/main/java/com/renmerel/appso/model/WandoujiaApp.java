package com.renmerel.appso.model;

/**
 * An app of the app search. title may hold highlight html.
 */
public class WandoujiaApp {

    public static class Icons {
        private String px256;

        public String getPx256() {
            return px256;
        }
    }

    private String title;
    private String packageName;
    private Icons icons;

    public String getTitle() {
        return title;
    }

    public String getPackageName() {
        return packageName;
    }

    public Icons getIcons() {
        return icons;
    }
}
