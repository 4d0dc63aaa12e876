package app.device;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.net.MacAddress;
import app.net.address.IpAddress;
import app.net.address.Vendor;
import app.table.TableRow;
import app.table.TableView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Part001DeviceListTest {

    @TempDir
    File dir;

    /** Records the MACs of the rows the list shows. */
    static class Rows implements TableView {
        final List<String> macs = new ArrayList<>();
        public void addRow(TableRow row) { macs.add(row.getColumnText(1)); }
        public void removeRow(TableRow row) { macs.remove(row.getColumnText(1)); }
        public void updateRow(String key, TableRow row) { }
        public void clear() { macs.clear(); }
    }

    private static Device device(int last, byte[] ip) {
        Device d = new Device();
        d.macAddress = new MacAddress(new byte[] {0, 0x11, 0x22, (byte) 0xAA, (byte) 0xBB, (byte) last});
        d.reset();
        if (ip != null) d.ipAddress = new IpAddress(ip);
        return d;
    }

    @Test
    void keepsOneDevicePerMacShowsTheFilteredOnesAndStoresThem() throws Exception {
        Rows rows = new Rows();
        DeviceList list = new DeviceList(rows);
        list.addDevice(device(1, new byte[] {127, 0, 0, 1}));
        list.addDevice(device(2, null));
        list.addDevice(device(1, new byte[] {127, 0, 0, 1}));
        assertEquals(2, list.size());
        assertEquals(List.of("00:11:22:AA:BB:01", "00:11:22:AA:BB:02"), rows.macs);

        list.applyFilters(row -> !((Device) row).ipAddress.isEmpty(), null);
        assertEquals(List.of("00:11:22:AA:BB:01"), rows.macs);
        assertEquals(1, list.getDevices(true, true).length);
        assertEquals(1, list.getDevices(false, false).length);

        String file = new File(dir, "devices.ser").getPath();
        list.save(file);
        DeviceList loaded = new DeviceList(null);
        loaded.load(file);
        assertTrue(loaded.containsDevice(device(2, null).macAddress));
        assertEquals("127.0.0.1", loaded.findDevice(device(1, null).macAddress).getColumnText(2));
    }

    @Test
    void filtersApplyToAListWithoutAStore() throws Exception {
        DeviceList list = new DeviceList(null);
        list.addDevice(device(1, new byte[] {127, 0, 0, 1}));
        list.applyFilters(null, null);
        assertEquals(1, list.getDevices(false, false).length);
    }

    @Test
    void vendorPrefixRemovesItsDevices() throws Exception {
        DeviceList list = new DeviceList(new Rows());
        Device ours = device(1, null);
        ours.vendor = new Vendor(new MacAddress(new byte[] {0, 0x11, 0x22}));
        Device other = device(2, null);
        other.macAddress = new MacAddress(new byte[] {0, 0x33, 0x44, 1, 2, 3});
        other.vendor = new Vendor(new MacAddress(new byte[] {0, 0x33, 0x44}));
        list.addDevice(ours);
        list.addDevice(other);
        list.removeMatching(new Vendor(new MacAddress(new byte[] {0, 0x11, 0x22})));
        assertEquals(1, list.size());
        assertFalse(list.containsDevice(ours.macAddress));
        assertEquals("M_AABB01", ours.shortName);
    }
}
