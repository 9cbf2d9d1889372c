/*
 * Class with no members or behavior of its own.
 */
package app.album.gallery;

public class EmptyHolder
{

}
