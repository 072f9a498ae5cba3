/*
 * An empty model class, with no fields or methods.
 */
package com.quabenia.radio.models;

public class HostModel {
}
