/*
 * Declares no members, so it carries no behaviour of its own.
 */
package hu.talsano.instafullsize.gallery;

public class PagerTransformer  {

}
