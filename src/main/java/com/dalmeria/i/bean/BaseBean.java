/*
 * Common serializable base type for the bean classes that extend it.
 */
package com.dalmeria.i.bean;

import java.io.Serializable;

public abstract class BaseBean implements Serializable {
}
