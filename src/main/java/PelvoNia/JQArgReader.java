/*
 * Finds one record in an arg file, the first whose log_id number matches the requested id (or the
 * first record when the id is negative), and fills a new FractalSpec from its label/value pairs
 * until the next log_id or end of input. All methods share one StreamTokenizer: each reader
 * consumes the current token and leaves the tokenizer on the next unread one, so readArgFile's
 * loop advances only past tokens no field handler took. Comment text and problems collect in one
 * buffer that goes to the messenger at the end, so bad values do not stop the read.
 */
package PelvoNia;

import java.io.IOException;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.math.BigDecimal;

// Reads the contents of an arg file and puts the results in a FractalSpec, which is returned.

public class JQArgReader
{
	/**
	 * Shared cursor over the input; each readArgFile call replaces it, so the helpers only work
	 * during that call.
	 */
	private StreamTokenizer tokens;
	private FractalSpec values;
	/**
	 * Collects comment text and "Bad value"/"Unknown field" notes for the single message at the
	 * end of readArgFile.
	 */
	private StringBuffer buf;

	public FractalSpec readArgFile (Reader in, int logId, Messenger messenger)
	{
		values = new FractalSpec();
		// Default used when the record has no version field.
		values.version = 1.4;
		// Zero marks the height as unset, so a width field can copy itself into it.
		values.pix_height = 0;

		buf = new StringBuffer();

		// initialize the stream tokenizer

		tokens = new StreamTokenizer(in);
		tokens.eolIsSignificant(true);
		// '_' is not a default word character, so without these ranges labels such as log_id and
		// ct_r would split. Digits, '.' and '-' still start numbers, but inside a word a '-' or
		// digit no longer ends it, so an exponent such as E-3 arrives as one word for readNumber.
		tokens.wordChars('!', '\'');
		// Parentheses count as spaces, so (1.5) reads the same as 1.5.
		tokens.whitespaceChars('(', ')');
		tokens.wordChars('*', '/');
		tokens.wordChars(':', '@');
		tokens.wordChars('[', '`');
		tokens.wordChars('{', '~');

		// On success the tokenizer is left on the record's id number, which the loop's first
		// nextToken steps past.
		if (!skipToRightId(logId))
		{
			// null is returned only here; later read errors still return a partly filled spec.
			messenger.message("JQArgReader did not find the desired log-id", true);
			return null;
		}

		boolean done = false;
		try {
			// There is no step expression because fillField already advances past the value it
			// reads.
			for (tokens.nextToken(); tokens.ttype != StreamTokenizer.TT_EOF && !done; )
			{
				switch (tokens.ttype)
				{
				case StreamTokenizer.TT_WORD:
					// A log_id starts the following record, so reading stops without using it.
					if (tokens.sval.equals("log_id"))
						done = true;
					else
						fillField(tokens.sval, buf);
					break;

				default:
					// Skips EOL and any non-word token, such as a number with no label.
					tokens.nextToken();
					// else ignorable stuff like EOL
					break;
				}
			}
		}
		catch (Throwable t) {
			// Also catches runtime failures such as a bad exponent; fields read before the failure
			// are kept and the spec is still returned.
			buf.append("\nRead error: " + t.getMessage());
		}
		messenger.message(buf.toString(), false);
		values.correctScale();
		return values;
	}

	private String translateWhich (String which)
	{
		if (which.equals("Loop428"))
			return "LoopTetra2";
		else if (which.equals("LoopHCx"))
			return "HcxPower2";
		else
			return which;
	}

	/**
	 * With logId negative the first "log_id <number>" pair wins; otherwise nval must equal logId,
	 * so logId 3 passes "log_id 2" and stops at "log_id 3". Returns false at end of input or on an
	 * I/O error, which goes to standard error, not the messenger.
	 */
	private boolean skipToRightId (int logId)
	{
		boolean found = false;

		try {
			for (tokens.nextToken(); tokens.ttype != StreamTokenizer.TT_EOF && !found; )
			{
				switch (tokens.ttype)
				{
				case StreamTokenizer.TT_WORD:
					if (tokens.sval.equals("log_id"))
					{
						// On a mismatch the loop re-examines this token without another nextToken,
						// so a word here can itself be a log_id.
						tokens.nextToken();
						if (tokens.ttype == StreamTokenizer.TT_NUMBER)
							if (logId < 0 || tokens.nval == logId)
								found = true;
					}
					else
						tokens.nextToken();
					break;

				default:
					tokens.nextToken();
					break;
				}
			}
		}
		catch (IOException e) {
			System.err.println("skipToRightId: " + e.getMessage());
			return false;
		}
		return found;
	}

	/**
	 * Called with the label already consumed; reads the value from the next token and leaves the
	 * tokenizer after it. Each center, coeff and trans component has two labels (e.g. ct_r or
	 * Q1_r) and takes a number or a word read by readBigDecimal; view vectors, range and version
	 * take numbers only. A value of the wrong token type is noted in buf and left unconsumed for
	 * the read loop.
	 */
	private void fillField (String label, StringBuffer buf) throws IOException
	{
		tokens.nextToken();

		if (label.equals("ct_r") || label.equals("Q1_r"))
			if (tokens.ttype == StreamTokenizer.TT_NUMBER)
				values.center.setR(readNumberAsBigDecimal());
			else if (tokens.ttype == StreamTokenizer.TT_WORD)
				values.center.setR(readBigDecimal());
			else
				buf.append("Bad value: center.r\n");

		else if (label.equals("ct_i") || label.equals("Q1_i"))
			if (tokens.ttype == StreamTokenizer.TT_NUMBER)
				values.center.setI(readNumberAsBigDecimal());
			else if (tokens.ttype == StreamTokenizer.TT_WORD)
				values.center.setI(readBigDecimal());
			else
				buf.append("Bad value: center.i\n");

		else if (label.equals("ct_j") || label.equals("Q1_j"))
			if (tokens.ttype == StreamTokenizer.TT_NUMBER)
				values.center.setJ(readNumberAsBigDecimal());
			else if (tokens.ttype == StreamTokenizer.TT_WORD)
				values.center.setJ(readBigDecimal());
			else
				buf.append("Bad value: center.j\n");

		else if (label.equals("ct_k") || label.equals("Q1_k"))
			if (tokens.ttype == StreamTokenizer.TT_NUMBER)
				values.center.setK(readNumberAsBigDecimal());
			else if (tokens.ttype == StreamTokenizer.TT_WORD)
				values.center.setK(readBigDecimal());
			else
				buf.append("Bad value: center.k\n");

		else if (label.equals("co_r") || label.equals("Q2_r"))
			if (tokens.ttype == StreamTokenizer.TT_NUMBER)
				values.coeff.setR(readNumberAsBigDecimal());
			else if (tokens.ttype == StreamTokenizer.TT_WORD)
				values.coeff.setR(readBigDecimal());
			else
				buf.append("Bad value: coeff.r\n");

		else if (label.equals("co_i") || label.equals("Q2_i"))
			if (tokens.ttype == StreamTokenizer.TT_NUMBER)
				values.coeff.setI(readNumberAsBigDecimal());
			else if (tokens.ttype == StreamTokenizer.TT_WORD)
				values.coeff.setI(readBigDecimal());
			else
				buf.append("Bad value: coeff.i\n");

		else if (label.equals("co_j") || label.equals("Q2_j"))
			if (tokens.ttype == StreamTokenizer.TT_NUMBER)
				values.coeff.setJ(readNumberAsBigDecimal());
			else if (tokens.ttype == StreamTokenizer.TT_WORD)
				values.coeff.setJ(readBigDecimal());
			else
				buf.append("Bad value: coeff.j\n");

		else if (label.equals("co_k") || label.equals("Q2_k"))
			if (tokens.ttype == StreamTokenizer.TT_NUMBER)
				values.coeff.setK(readNumberAsBigDecimal());
			else if (tokens.ttype == StreamTokenizer.TT_WORD)
				values.coeff.setK(readBigDecimal());
			else
				buf.append("Bad value: coeff.k\n");

		else if (label.equals("tr_r") || label.equals("Q3_r"))
			if (tokens.ttype == StreamTokenizer.TT_NUMBER)
				values.trans.setR(readNumberAsBigDecimal());
			else if (tokens.ttype == StreamTokenizer.TT_WORD)
				values.trans.setR(readBigDecimal());
			else
				buf.append("Bad value: trans.r\n");

		else if (label.equals("tr_i") || label.equals("Q3_i"))
			if (tokens.ttype == StreamTokenizer.TT_NUMBER)
				values.trans.setI(readNumberAsBigDecimal());
			else if (tokens.ttype == StreamTokenizer.TT_WORD)
				values.trans.setI(readBigDecimal());
			else
				buf.append("Bad value: trans.i\n");

		else if (label.equals("tr_j") || label.equals("Q3_j"))
			if (tokens.ttype == StreamTokenizer.TT_NUMBER)
				values.trans.setJ(readNumberAsBigDecimal());
			else if (tokens.ttype == StreamTokenizer.TT_WORD)
				values.trans.setJ(readBigDecimal());
			else
				buf.append("Bad value: trans.j\n");

		else if (label.equals("tr_k") || label.equals("Q3_k"))
			if (tokens.ttype == StreamTokenizer.TT_NUMBER)
				values.trans.setK(readNumberAsBigDecimal());
			else if (tokens.ttype == StreamTokenizer.TT_WORD)
				values.trans.setK(readBigDecimal());
			else
				buf.append("Bad value: trans.k\n");

		else if (label.equals("vx_r"))
			if (tokens.ttype == StreamTokenizer.TT_NUMBER)
				values.vx.r = readNumber();
			else
				buf.append("Bad value: vx.r\n");

		else if (label.equals("vx_i"))
			if (tokens.ttype == StreamTokenizer.TT_NUMBER)
				values.vx.i = readNumber();
			else
				buf.append("Bad value: vx.i\n");

		else if (label.equals("vx_j"))
			if (tokens.ttype == StreamTokenizer.TT_NUMBER)
				values.vx.j = readNumber();
			else
				buf.append("Bad value: vx.j\n");

		else if (label.equals("vx_k"))
			if (tokens.ttype == StreamTokenizer.TT_NUMBER)
				values.vx.k = readNumber();
			else
				buf.append("Bad value: vx.k\n");

		else if (label.equals("vy_r"))
			if (tokens.ttype == StreamTokenizer.TT_NUMBER)
				values.vy.r = readNumber();
			else
				buf.append("Bad value: vy.r\n");

		else if (label.equals("vy_i"))
			if (tokens.ttype == StreamTokenizer.TT_NUMBER)
				values.vy.i = readNumber();
			else
				buf.append("Bad value: vy.i\n");

		else if (label.equals("vy_j"))
			if (tokens.ttype == StreamTokenizer.TT_NUMBER)
				values.vy.j = readNumber();
			else
				buf.append("Bad value: vy.j\n");

		else if (label.equals("vy_k"))
			if (tokens.ttype == StreamTokenizer.TT_NUMBER)
				values.vy.k = readNumber();
			else
				buf.append("Bad value: vy.k\n");

		else if (label.equals("vz_r"))
			if (tokens.ttype == StreamTokenizer.TT_NUMBER)
				values.vz.r = readNumber();
			else
				buf.append("Bad value: vz.r\n");

		else if (label.equals("vz_i"))
			if (tokens.ttype == StreamTokenizer.TT_NUMBER)
				values.vz.i = readNumber();
			else
				buf.append("Bad value: vz.i\n");

		else if (label.equals("vz_j"))
			if (tokens.ttype == StreamTokenizer.TT_NUMBER)
				values.vz.j = readNumber();
			else
				buf.append("Bad value: vz.j\n");

		else if (label.equals("vz_k"))
			if (tokens.ttype == StreamTokenizer.TT_NUMBER)
				values.vz.k = readNumber();
			else
				buf.append("Bad value: vz.k\n");

		else if (label.equals("range"))
			if (tokens.ttype == StreamTokenizer.TT_NUMBER)
				values.range = readNumber();
			else
				buf.append("Bad value: range\n");

		else if (label.equals("hifi"))
		{
			// A non-word value is neither reported nor consumed; only T/t and F/f are accepted,
			// anything else is reported and treated as false.
			if (tokens.ttype == StreamTokenizer.TT_WORD)
			{
				if (tokens.sval.equals("T") || tokens.sval.equals("t"))
					values.hifi_p = true;
				else if (tokens.sval.equals("F") || tokens.sval.equals("f"))
					values.hifi_p = false;
				else
				{
					buf.append("Bad value: hifi\n");
					values.hifi_p = false;
				}
				tokens.nextToken();
			}
		}

		else if (label.equals("version"))
			if (tokens.ttype == StreamTokenizer.TT_NUMBER)
				values.version = readNumber();
			else
				buf.append("Bad value: version\n");

		else if (label.equals("full_colr"))
		{
			if (tokens.ttype == StreamTokenizer.TT_WORD)
			{
				// Stored inverted: T means colorsIs256_p is false; an unrecognised word falls back
				// to true.
				if (tokens.sval.equals("T") || tokens.sval.equals("t"))
					values.colorsIs256_p = false;
				else if (tokens.sval.equals("F") || tokens.sval.equals("f"))
					values.colorsIs256_p = true;
				else
				{
					buf.append("Bad value: full_colr\n");
					values.colorsIs256_p = true;
				}
				tokens.nextToken();
			}
		}

		else if (label.equals("rangeOver"))
			if (tokens.ttype == StreamTokenizer.TT_NUMBER)
			{
				// Integer fields truncate the tokenizer's double, so 2.9 becomes 2.
				values.rangeOver = (int) tokens.nval;
				tokens.nextToken();
			}
			else
				buf.append("Bad value: rangeOver\n");

		else if (label.equals("panels"))
			if (tokens.ttype == StreamTokenizer.TT_NUMBER)
			{
				values.panels = (int) tokens.nval;
				tokens.nextToken();
			}
			else
				buf.append("Bad value: panels\n");

		else if (label.equals("panel_x"))
			if (tokens.ttype == StreamTokenizer.TT_NUMBER)
			{
				values.panel_x = (int) tokens.nval;
				tokens.nextToken();
			}
			else
				buf.append("Bad value: panel_x\n");

		else if (label.equals("panel_y"))
			if (tokens.ttype == StreamTokenizer.TT_NUMBER)
			{
				values.panel_y = (int) tokens.nval;
				tokens.nextToken();
			}
			else
				buf.append("Bad value: panel_y\n");

		else if (label.equals("width"))
			if (tokens.ttype == StreamTokenizer.TT_NUMBER)
			{
				values.pix_width = (int) tokens.nval;
				// Copies only while height is still 0: "width 640" alone gives 640x640, "height
				// 480" before it keeps 480, and a later height overrides the copy.
				if (values.pix_height == 0)
					values.pix_height = values.pix_width; // update to width if nec. (before 'height' field)
				tokens.nextToken();
			}
			else
				buf.append("Bad value: picture width\n");

		else if (label.equals("height"))
			if (tokens.ttype == StreamTokenizer.TT_NUMBER)
			{
				values.pix_height = (int) tokens.nval;
				tokens.nextToken();
			}
			else
				buf.append("Bad value: picture height\n");

		else if (label.equals("multwd"))
			if (tokens.ttype == StreamTokenizer.TT_NUMBER)
				tokens.nextToken(); // value ignored
			else
				buf.append("Bad value: picture height\n");

		else if (label.equals("multht"))
			if (tokens.ttype == StreamTokenizer.TT_NUMBER)
				tokens.nextToken(); // value ignored
			else
				buf.append("Bad value: picture height\n");

		else if (label.equals("depth"))
			if (tokens.ttype == StreamTokenizer.TT_NUMBER)
			{
				values.depth = (int) tokens.nval;
				tokens.nextToken();
			}
			else
				buf.append("Bad value: depth\n");

		else if (label.equals("id"))
			if (tokens.ttype == StreamTokenizer.TT_WORD)
			{
				values.which = tokens.sval;
				values.which = translateWhich(values.which);
				tokens.nextToken();
			}
			else
				buf.append("Bad value: power/id\n");

		else if (label.equals("ccycles"))
			if (tokens.ttype == StreamTokenizer.TT_NUMBER)
			{
				values.color_cycles = tokens.nval;
				tokens.nextToken();
			}
			else
				buf.append("Bad value: color cycles\n");

		else if (label.equals("pt_pix"))
			if (tokens.ttype == StreamTokenizer.TT_NUMBER)
			{
				values.pts_per_pixel = (int) tokens.nval;
				tokens.nextToken();
			}
			else
				buf.append("Bad value: points per pixel\n");

		else if (label.equals("comment"))
		{
			getComment(buf);			// appends the comment text to buf
			tokens.nextToken();			// skip 'end_of_comment'
		}

		else
			buf.append("Unknown field in args record: " + label + "\n");
	}

	/**
	 * StreamTokenizer does not parse exponents, so "1.5E-3" arrives as 1.5 and then the word
	 * "E-3", giving 1.5 * 10^-3 = 0.0015. Only a sign or a digit after the E counts as an exponent.
	 * Any other word is left as the next token.
	 */
	private double readNumber () throws IOException
	{
		double value = tokens.nval;
		tokens.nextToken();
		if (tokens.ttype == StreamTokenizer.TT_WORD)
		{
			// minimal check, perhaps we are really processing 'E'
			String digits = "+-0123456789";
			// Only the second character is checked; Integer.valueOf throws on a remainder that is
			// not an integer, which ends the read through readArgFile's catch.
			if ((tokens.sval.indexOf("e") == 0 || tokens.sval.indexOf("E") == 0)
			&& digits.indexOf(tokens.sval.charAt(1)) >= 0)
			{
				// We have an exponent
				int power = Integer.valueOf(tokens.sval.substring(1));
				tokens.nextToken();
				// For example 2.5 then E3 gives 2500.0; a large enough exponent yields Infinity.
				value = value * Math.pow(10,power);
			}
		}
		return value;
	}

	/**
	 * new BigDecimal(double) keeps the exact binary value, so 0.1 becomes
	 * 0.1000000000000000055511151231257827... . Infinity or NaN throws NumberFormatException,
	 * rethrown as IOException so readArgFile reports a read error.
	 */
	private BigDecimal readNumberAsBigDecimal () throws IOException
	{
		double d = readNumber();
		try {
			return new BigDecimal(d);
		}
		catch (NumberFormatException e) {
			String msg = e.getMessage();
			if (msg == null) msg = e.toString();
			throw new IOException(msg);
		}
	}

	/**
	 * Used when a component arrives as a word: the first character is dropped and the rest parsed
	 * as a decimal string, so no precision passes through double; a remainder "1.5E-3" gives
	 * 0.0015.
	 */
	private BigDecimal readBigDecimal () throws IOException
	{
		String s = tokens.sval.substring(1);
		tokens.nextToken();
		try {
			return new BigDecimal(s);
		}
		catch (NumberFormatException e) {
			String msg = e.getMessage();
			if (msg == null) msg = e.toString();
			throw new IOException(msg);
		}
	}

	/**
	 * Appends tokens up to the word end_of_comment, each followed by a space; EOL becomes a
	 * newline and numbers print as doubles, so 3 shows as 3.0. Returns quietly at end of input.
	 */
	private void getComment (StringBuffer buf) throws IOException
	{
		while (tokens.ttype != StreamTokenizer.TT_WORD || !tokens.sval.equals("end_of_comment"))
		{
			switch (tokens.ttype)
			{
			case StreamTokenizer.TT_WORD:
				buf.append(tokens.sval);
				break;

			case StreamTokenizer.TT_NUMBER:
				buf.append(tokens.nval);
				break;

			case StreamTokenizer.TT_EOF:
				return;
				
			case StreamTokenizer.TT_EOL:
				buf.append("\n");
				break;

			default:
				// Should not ever happen...
				break;
			}
			buf.append(" ");
			tokens.nextToken();
		}
	}
}
