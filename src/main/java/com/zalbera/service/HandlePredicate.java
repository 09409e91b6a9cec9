/*
 * Keeps one int id and answers each test by handing it, with the object cast to PhotoEntity, to
 * CameraConnectService.isEntityWithHandle; instances come only from create, typed as a raw
 * Predicate.
 */
package com.zalbera.service;

import com.annimon.stream.function.Predicate;

import com.zalbera.model.entity.PhotoEntity;

/**
 * Filter that matches a PhotoEntity by handle id. Any non-PhotoEntity argument fails the cast with
 * ClassCastException.
 */
final class HandlePredicate implements Predicate {

    private final int id;

    private HandlePredicate(int id) {
        this.id = id;
    }

    public static Predicate create(int id) {
        return new HandlePredicate(id);
    }

    @Override public boolean test(Object object) {
        return CameraConnectService.isEntityWithHandle(id, (PhotoEntity) object);
    }
}
