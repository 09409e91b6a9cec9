/*
 * Keeps one String key and answers each test by handing it, with the object cast to PhotoEntity,
 * to CameraConnectService.isEntityWithPath; the private constructor leaves create as the only way
 * to build one.
 */
package com.zalbera.service;

import com.annimon.stream.function.Predicate;

import com.zalbera.model.entity.PhotoEntity;

/**
 * Filter that matches a PhotoEntity by its path key. Any other object type makes test() throw
 * ClassCastException.
 */
final class ThumbnailPredicate implements Predicate {

    private final String key;

    private ThumbnailPredicate(String key) {
        this.key = key;
    }

    public static Predicate create(String key) {
        return new ThumbnailPredicate(key);
    }

    @Override public boolean test(Object object) {
        return CameraConnectService.isEntityWithPath(key, (PhotoEntity) object);
    }
}
