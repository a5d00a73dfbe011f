/*
 * Declares the settings key string for additional media types.
 */
package com.welvitro.actions;

public interface RestSettings {
    String ADDITIONAL_MEDIA_TYPES = "RestSettings@additional-media-types";
}
