package com.IxtaZa.apps;

import android.app.Service;
import android.os.Binder;

/** Hands a local service to the clients that bind it. */
public class ServiceBinder extends Binder {
    private final Service service;
    
    public ServiceBinder(Service service) {
        this.service = service;
    }
    
    public Service getService() {
        return service;
    }
}
