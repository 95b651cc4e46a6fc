/*
 * Empty Serializable base type that each entity class here extends.
 */
package com.lantano.chat.entity;

import java.io.Serializable;

public class YZBaseEntity implements Serializable {
}
