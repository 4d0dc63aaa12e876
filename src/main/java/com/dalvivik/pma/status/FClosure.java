package com.dalvivik.pma.status;

class FClosure
        extends Thread {
    private final int delayInSeconds;
    private final PrinterSession session;

    FClosure(PrinterSession printerSession, int n) {
        this.session = printerSession;
        this.delayInSeconds = n;
    }

    @Override
    public void run() {
        this.session.link.restartSessionDelayed(this.delayInSeconds);
    }
}
