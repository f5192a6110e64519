/*
 * Declares an empty package-private class with no members.
 */
package service.info;

class Marker2 {}
