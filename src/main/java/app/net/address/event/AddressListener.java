package app.net.address.event;

/**
 * Marks a holder of device addresses that address discovery reports to.
 */
public interface AddressListener {
}
