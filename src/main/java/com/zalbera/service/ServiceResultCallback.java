package com.zalbera.service;

import fk.m_2;

/**
 * Passes each result on to CameraConnectService.scanHandles. The argument must be an m_2, or the
 * cast throws.
 */
final class ServiceResultCallback implements fk.g_2.a_2 {

    private final CameraConnectService service;

    private ServiceResultCallback(CameraConnectService service) {
        this.service = service;
    }

    public static fk.g_2.a_2 create(CameraConnectService service) {
        return new ServiceResultCallback(service);
    }

    @Override public void call(Object o) {
        service.scanHandles((m_2) o);
    }
}
