/*
 * Immutable route target holding a class name, the Class loaded from it when that succeeds, a
 * request code and a login requirement. The shorter constructors default to requestCode -1 and
 * needLogin false.
 */
package com.norvonix.partner.browser;

public class RouteInfo {
    public final Class<?> activityClass;
    public final boolean needLogin;

    public final int requestCode;

    public final String activityName;

    public RouteInfo(String activityName) {
        this(-1, activityName, false);
    }
    public RouteInfo(int requestCode, String activityName) {
        this(requestCode, activityName, false);
    }
    /**
     * If Class.forName fails, the error is only printed and activityClass stays null, but
     * activityName is kept so callers can still start the target by name.
     */
    public RouteInfo(int requestCode, String activityName, boolean needLogin) {
        Class<?> loadedClass = null;
        try {
           if(activityName!=null) {
               loadedClass = Class.forName(activityName);
           }

        }catch (Exception e){
            e.printStackTrace();
        }
        this.requestCode = requestCode;

        this.activityClass = loadedClass;
        this.needLogin = needLogin;
        this.activityName = activityName;
    }
}
