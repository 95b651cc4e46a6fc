/*
 * Enumerates three media kinds; the lowercase constant names are their name() strings.
 */
package com.lantano.sns.im.core;

public enum MediaType {
    file,
    image,
    microvideo;
}
