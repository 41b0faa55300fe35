/*
 * Robolectric tests of CSVParser. They cover the default parse, where the first line is the header
 * and fields are read by column name, and a comma-separated parse where quoted fields keep
 * separators, doubled quotes and line breaks.
 */
package fr.quavero.api.csv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import fr.quavero.api.QuaveroAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** CSV: header, separator, quoting rules. */
@RunWith(RobolectricTestRunner.class)
public class CSVParserTest {

    @Before
    public void setUp() {
        // Each test runs after QuaveroAPI.init has been given the Robolectric application.
        QuaveroAPI.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void parsesHeaderAndRowsByColumnName() throws Exception {
        // Semicolon is the separator here; the first line gives the column names name and city.
        CSVFile csv = new CSVParser().parse("name;city\nAnn;Paris\nBob;\n");

        // The header line is not counted, so two data lines give a size of 2.
        assertEquals(2, csv.size());
        assertEquals("Paris", csv.getString("city", 0));
        assertEquals("Bob", csv.getString("name", 1));
        // A trailing separator gives a trailing empty field.
        assertEquals("", csv.getString("city", 1));
    }

    @Test
    public void quotedFieldsKeepSeparatorsQuotesAndLineBreaks() throws Exception {
        CSVFile csv = new CSVParser(',', false).parse("\"a,b\",\"say \"\"hi\"\"\",\"two\nlines\"\n");

        // Inside quotes, a comma stays as text, a doubled quote becomes one quote and a newline
        // stays in the field.
        assertArrayEquals(new String[] {"a,b", "say \"hi\"", "two\nlines"}, csv.getRows().get(0));
    }
}
