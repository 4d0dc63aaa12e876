package com.dalvivik.pma.art;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RestAutoRegressionTestDataTest {

    @TempDir
    File dir;

    @Test
    void buildsJobStepsInSuiteOrder() throws Exception {
        File prn = new File(dir, "a.prn");
        Files.write(prn.toPath(), "x".getBytes());
        String xml = "<suite><setup><sleep delay=\"3\"/></setup>"
            + "<model><type name=\"T1\"/><language name=\"PGL\">"
            + "<emulation name=\"E1\"><print file=\"" + prn.getPath() + "\" end_job=\"\"/></emulation>"
            + "<emulation name=\"E2\"><reboot/></emulation></language></model>"
            + "<teardown><end_job/></teardown></suite>";
        AutoRegressionTestData data = new AutoRegressionTestData();
        data.init();
        assertTrue(data.read(new ByteArrayInputStream(xml.getBytes("UTF-8"))));
        assertEquals("[E1, E2]", data.getEmulations("T1", "PGL").keySet().toString());

        // Emulations come in suite order, whatever the order they were selected in.
        Vector selected = new Vector(Arrays.asList("E2", "E1"));
        assertEquals(Arrays.asList("# Setup", "sleep 3", "# Emulation", "print " + prn.getPath(), "end_job",
            "# Emulation", "reboot", "# Teardown", "end_job"), data.getJobSet(selected));
    }
}
