/*
 * Declares an empty public class with no fields or methods.
 */
package net.lingala.zip4j.tasks;

public class RemoveFilesFromZipTask_$$ExternalSynthetic0 {
}
