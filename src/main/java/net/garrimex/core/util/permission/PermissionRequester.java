/*
 * Single shared builder that collects a target, permission and request code through chained
 * setters; request() wraps them in a PermissionRequest and acts on its state. The last created
 * request is kept so notifyResult can forward a later granted or denied outcome to it.
 */
package net.garrimex.core.util.permission;

public class PermissionRequester {
    private PermissionRequester() {
    }

    private static PermissionRequester instance;

    public static PermissionRequester getInstance() {
        if (instance == null) {
            synchronized (PermissionRequest.class) {
                if (instance == null) {
                    instance = new PermissionRequester();
                }
            }
        }
        return instance;
    }

    private Object target;

    /**
     * Stays 0 until setRequestCode is called, and PermissionRequest.create throws on 0; values
     * persist between requests on this one instance.
     */
    private int requestCode = 0;

    private String permission;

    private PermissionRequest handler;

    public void notifyResult(boolean granted) {
        // Ignored until request() has run at least once.
        if (handler != null) {
            handler.handleSettingReturn(granted);
        }
    }

    public void request() {
        /* create request object */
        handler = PermissionRequest.create(target, permission, requestCode);
        // AVAILABLE, UNAVAILABLE and RATIONAL dispatch a result at once; ASKABLE only opens the
        // system prompt and dispatches nothing here.
        switch (handler.getState()) {
            case AVAILABLE:
                handler.dispatchResult(Permission.Result.GRANTED);
                break;
            case UNAVAILABLE:
                handler.dispatchResult(Permission.Result.NONE);
                break;
            case RATIONAL:
                handler.dispatchResult(Permission.Result.RATIONAL);
                break;
            case ASKABLE:
                handler.requestPermission();
                break;
            default:
        }
    }

    public PermissionRequester setTarget(Object target) {
        this.target = target;
        return this;
    }

    public PermissionRequester setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public PermissionRequester setPermission(String permission) {
        this.permission = permission;
        return this;
    }

}
