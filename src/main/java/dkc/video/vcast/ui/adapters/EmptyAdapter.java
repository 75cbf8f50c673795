/*
 * Lets a list report whether it has any data rows to show.
 */
package dkc.video.vcast.ui.adapters;

public interface EmptyAdapter {
    boolean isEmpty();
}
