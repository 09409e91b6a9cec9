/*
 * Empty common supertype for the response payload models; it adds no fields.
 */
package com.zalbera.model.http.result;

public class BaseResult {
}
