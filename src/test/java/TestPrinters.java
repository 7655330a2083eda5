/*
 * Supplies the print lookup the tests use, returning one PostScript stream service, or none when
 * the flag is off. Every lookup method reads the same static flag, so a test switches the printer
 * off or on for the whole JVM.
 */
import java.io.ByteArrayOutputStream;

import javax.print.DocFlavor;
import javax.print.MultiDocPrintService;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.StreamPrintService;
import javax.print.StreamPrintServiceFactory;
import javax.print.attribute.AttributeSet;

/** The tests' printer: while on, the lookup offers one PostScript stream print service writing to OUTPUT. */
public class TestPrinters extends PrintServiceLookup {

    /**
     * volatile, so a value set on one thread is seen by lookups on another.
     */
    static volatile boolean on = true;
    static final ByteArrayOutputStream OUTPUT = new ByteArrayOutputStream();
    /**
     * Takes the first factory that turns pageable documents into PostScript; whatever is printed
     * lands in OUTPUT.
     */
    static final StreamPrintService PRINTER = StreamPrintServiceFactory.lookupStreamPrintServiceFactories(
            DocFlavor.SERVICE_FORMATTED.PAGEABLE, "application/postscript")[0].getPrintService(OUTPUT);

    @Override
    public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes) {
        // Flavor and attributes are ignored.
        return getPrintServices();
    }

    @Override
    public PrintService[] getPrintServices() {
        return on ? new PrintService[] {PRINTER} : new PrintService[0];
    }

    @Override
    public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes) {
        return new MultiDocPrintService[0];
    }

    @Override
    public PrintService getDefaultPrintService() {
        // null means no default printer while off.
        return on ? PRINTER : null;
    }
}
