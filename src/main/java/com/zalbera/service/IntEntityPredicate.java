package com.zalbera.service;

import ar.ServiceEntityFilter;

import com.zalbera.model.entity.PhotoEntity;

/**
 * Filter that matches a PhotoEntity by handle id. Any non-PhotoEntity argument fails the cast with
 * ClassCastException.
 */
final class IntEntityPredicate implements ServiceEntityFilter {

    private final int id;

    private IntEntityPredicate(int id) {
        this.id = id;
    }

    public static ServiceEntityFilter create(int id) {
        return new IntEntityPredicate(id);
    }

    @Override public boolean test(Object object) {
        return CameraConnectService.isEntityWithHandle(id, (PhotoEntity) object);
    }
}
