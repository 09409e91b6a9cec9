package com.zalbera.service;

import rx.Subscriber;

/**
 * Passes each result on to CameraConnectService.scanHandles. The argument must be a Subscriber, or the
 * cast throws.
 */
final class ServiceResultCallback implements rx.Observable.OnSubscribe {

    private final CameraConnectService service;

    private ServiceResultCallback(CameraConnectService service) {
        this.service = service;
    }

    public static rx.Observable.OnSubscribe create(CameraConnectService service) {
        return new ServiceResultCallback(service);
    }

    @Override public void call(Object o) {
        service.scanHandles((Subscriber) o);
    }
}
