/*
 * Holds the integer resource ID assigned to view_tree_lifecycle_owner.
 */
package androidx.lifecycle.runtime;

public final class R$id {
   public static int view_tree_lifecycle_owner = 2131297246;

   private R$id() {
   }
}
