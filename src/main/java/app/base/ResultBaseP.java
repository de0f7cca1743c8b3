package app.base;

import results.ResultBase;

/**
 * Adds no members to ResultBase; it only gives subclasses this distinct abstract parent.
 */
public abstract class ResultBaseP extends ResultBase {

}
