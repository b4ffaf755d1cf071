package net.dalveria.basCtrlI;

/**
 * The owner of drawn items, kept by each item (ItemBase.callback).
 */
public interface ItemCallback {
}
