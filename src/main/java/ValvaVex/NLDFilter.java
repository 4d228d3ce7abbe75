package ValvaVex;

import ValvaVex.windows.ResultFilter;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Die Klasse NLDFilter enthält die <KBD>static</KBD>-Methoden,
 * um alle Filterarten ausführen zu können.
 */
public class NLDFilter{
	/**
	 * Ruft eine bestimmte Filterart auf 
	 * 
	 * @param smooth 			Soll auch ein Glättungsbild erzeugt werden?
	 * @param process			Die Instanz von {@link FilterProcess}, in der der gestartete Filterprozess abgelegt wird
	 * @param filterType		Art des Filter (RGBaverageGradient oder RGBnormGradients oder RGBindependent oder grey_r oder grey_g oder grey_b oder grey_rgb)
	 * @param options			Optionen, die an das Filterprogramm übergeben werden sollen (z.B. -noscale)
	 * @param program			Pfad zum Filterprogramm
	 * @param directory			Pfad für die Datentransferdateien
	 * @param binary			0: binäre Version, sonst ASCII-Version
	 * @param file				0: dateibasierte Version, sonst Standard Ein-/Ausgabe
	 * @param image				Das zu filternde Bild
	 * @param outputs			Die Liste der Bilder, in die das Ergebnis geschrieben werden soll
	 * @return					Eine vollständige Instanz von {@link ResultFilter}
	 * @throws Exception		Bei Ausführungfehlern
	 */
	public static ResultFilter callFilter(boolean smooth, FilterProcess process, String filterType, 
			String options, String program, String directory, int binary, int file,
			BufferedImage image, LinkedList<Picture> outputs) throws Exception{
		// filterType picks one of five paths, and any other name ends in an exception. In the
		// file-based mode (file == 0) the transfer files of the chosen kind are deleted before the
		// run. A run that leaves no result file then fails when the file is opened, and no earlier
		// output is read instead. A failed delete stops the call before the program is started.
		if(filterType.equals("RGBaverageGradient") ||
		   filterType.equals("RGBnormGradients") ||
		   filterType.equals("RGBindependent")){
			//Falls die dateibasierte Version verwendet wird, werden ggflls. alte Dateien gelöscht
			if(file == 0)
				if(NLDFilter.deleteTemporaryRGB(directory) < 0)
					throw new Exception("Fehler beim loeschen der temporaeren Dateien");
			// All three RGB names reach this same call. filterType itself is not passed to the
			// program, so in this class the three names lead to identical commands.
			return NLDFilter.filter_rgb(smooth, process, program, directory, binary, file, options, image, outputs);
		}else if(filterType.equals("grey_r")){
			//Falls die dateibasierte Version verwendet wird, werden ggflls. alte Dateien gelöscht
			if(file == 0)
				if(NLDFilter.deleteTemporaryGrey(directory) < 0)
					throw new Exception("Fehler beim loeschen der temporaeren Dateien");
			// The grey variants differ only in channel: 0 for R, 1 for G, 2 for B, and 3 for the
			// mean of the three. The channel is ignored for TYPE_BYTE_GRAY images.
			return NLDFilter.filter_grey(smooth, process, 0, program, directory, binary, file, options, image, outputs);
		}else if(filterType.equals("grey_g")){
			//Falls die dateibasierte Version verwendet wird, werden ggflls. alte Dateien gelöscht
			if(file == 0)
				if(NLDFilter.deleteTemporaryGrey(directory) < 0)
					throw new Exception("Fehler beim loeschen der temporaeren Dateien");
			return NLDFilter.filter_grey(smooth, process, 1, program, directory, binary, file, options, image, outputs);
		}else if(filterType.equals("grey_b")){
			//Falls die dateibasierte Version verwendet wird, werden ggflls. alte Dateien gelöscht
			if(file == 0)
				if(NLDFilter.deleteTemporaryGrey(directory) < 0)
					throw new Exception("Fehler beim loeschen der temporaeren Dateien");
			return NLDFilter.filter_grey(smooth, process, 2, program, directory, binary, file, options, image, outputs);
		}else if(filterType.equals("grey_rgb")){
			//Falls die dateibasierte Version verwendet wird, werden ggflls. alte Dateien gelöscht
			if(file == 0)
				if(NLDFilter.deleteTemporaryGrey(directory) < 0)
					throw new Exception("Fehler beim loeschen der temporaeren Dateien");
			return NLDFilter.filter_grey(smooth, process, 3, program, directory, binary, file, options, image, outputs);
		}else{
			 throw new Exception("Unbekannter Fehler in: callFilter (NLDFilter)");
		}
	}
	
	/**
	 * Ruft eine bestimmte 3D-Filterart auf 
	 * 
	 * @param smooth 			Soll auch ein Glättungsbild erzeugt werden?
	 * @param process			Die Instanz von {@link FilterProcess}, in der der gestartete Filterprozess abgelegt wird
	 * @param filterType		Art des Filter (RGBaverageGradient oder RGBnormGradients oder RGBindependent oder grey_r oder grey_g oder grey_b oder grey_rgb)
	 * @param options			Optionen, die an das Filterprogramm übergeben werden sollen (z.B. -noscale)
	 * @param program			Pfad zum Filterprogramm
	 * @param directory			Pfad für die Datentransferdateien
	 * @param binary			0: binäre Version, sonst ASCII-Version
	 * @param file				0: dateibasierte Version, sonst Standard Ein-/Ausgabe
	 * @param input				Die Liste der zu filternden Bilder
	 * @param outputs			Die Liste der Bilder, in die das Ergebnis geschrieben werden soll
	 * @return					Eine vollständige Instanz von {@link ResultFilter}
	 * @throws Exception		Bei Ausführfehler
	 */
	public static ResultFilter call3DFilter(boolean smooth, FilterProcess process, String filterType, 
			String options, String program, String directory, int binary, int file,
			LinkedList<Picture> input, LinkedList<Picture> outputs) throws Exception{
		// Same selection as callFilter, but every picture in input is handled as one slice of a
		// volume. The same rule applies: in file mode the old transfer files are deleted before
		// the program starts.
		if(filterType.equals("RGBaverageGradient") ||
		   filterType.equals("RGBnormGradients") ||
		   filterType.equals("RGBindependent")){
			//Falls die dateibasierte Version verwendet wird, werden ggflls. alte Dateien gelöscht
			if(file == 0)
				if(NLDFilter.deleteTemporaryRGB(directory) < 0)
					throw new Exception("Fehler beim loeschen der temporaeren Dateien");
			return NLDFilter.filter3d_rgb(smooth, process, program, directory, binary, file, options, input, outputs);
		}else if(filterType.equals("grey_r")){
			//Falls die dateibasierte Version verwendet wird, werden ggflls. alte Dateien gelöscht
			if(file == 0)
				if(NLDFilter.deleteTemporaryGrey(directory) < 0)
					throw new Exception("Fehler beim loeschen der temporaeren Dateien");
			return NLDFilter.filter3d_grey(smooth, process, 0, program, directory, binary, file, options, input, outputs);
		}else if(filterType.equals("grey_g")){
			//Falls die dateibasierte Version verwendet wird, werden ggflls. alte Dateien gelöscht
			if(file == 0)
				if(NLDFilter.deleteTemporaryGrey(directory) < 0)
					throw new Exception("Fehler beim loeschen der temporaeren Dateien");
			return NLDFilter.filter3d_grey(smooth, process, 1, program, directory, binary, file, options, input, outputs);
		}else if(filterType.equals("grey_b")){
			//Falls die dateibasierte Version verwendet wird, werden ggflls. alte Dateien gelöscht
			if(file == 0)
				if(NLDFilter.deleteTemporaryGrey(directory) < 0)
					throw new Exception("Fehler beim loeschen der temporaeren Dateien");
			return NLDFilter.filter3d_grey(smooth, process, 2, program, directory, binary, file, options, input, outputs);
		}else if(filterType.equals("grey_rgb")){
			//Falls die dateibasierte Version verwendet wird, werden ggflls. alte Dateien gelöscht
			if(file == 0)
				if(NLDFilter.deleteTemporaryGrey(directory) < 0)
					throw new Exception("Fehler beim loeschen der temporaeren Dateien");
			return NLDFilter.filter3d_grey(smooth, process, 3, program, directory, binary, file, options, input, outputs);
		}else{
			 throw new Exception("Unbekannter Fehler in: call3DFilter (NLDFilter)");
		}
	}
	
	/**
	 * Löscht die temporären Dateien, die bei einer dateibasierten Graubildfilterung entstehen
	 * 
	 * @param directory	Der Pfad, in dem sich die temporären Dateien befinden.
	 * @return			<BR>	0: Alles fehlerfrei
	 * 					<BR>	-1: Bei dem Löschvorgang trat ein Fehler auf
	 */
	private static int deleteTemporaryGrey(String directory){
		// error is checked before each delete, so after the first failed delete the remaining file
		// is left in place. A file that does not exist counts as success. The names are the ones
		// written and read by the grey file methods.
		boolean error = false;
		File workFile = null;
		workFile = new File(directory + "vectorimg.in");
		if(workFile != null && workFile.exists())
			if(!error){
				if(!workFile.delete())
					error = true;
			}
		workFile = new File(directory + "filter.out");
		if(workFile != null && workFile.exists())
			if(!error){
				if(!workFile.delete())
					error = true;
			}
		if(error)
			return -1;
		else
			return 0;
	}
	
	/**
	 * Löscht die temporären Dateien, die bei einer dateibasierten Farbbildfilterung entstehen
	 * 
	 * @param directory	Der Pfad, in dem sich die temporären Dateien befinden.
	 * @return			<BR>	0: Alles fehlerfrei
	 * 					<BR>	-1: Bei dem Löschvorgang trat ein Fehler auf
	 */
	private static int deleteTemporaryRGB(String directory){
		// Same rules as deleteTemporaryGrey for the six files of a colour run: a missing file
		// counts as success, and after the first failure the remaining files are not touched. The
		// result is only 0 or -1.
		boolean error = false;
		File workFile = null;
		workFile = new File(directory + "vectorimgR.in");
		if(workFile != null && workFile.exists())
			if(!error){
				if(!workFile.delete())
					error = true;
			}
		workFile = new File(directory + "vectorimgG.in");
		if(workFile != null && workFile.exists())
			if(!error){
				if(!workFile.delete())
					error = true;
			}
		workFile = new File(directory + "vectorimgB.in");
		if(workFile != null && workFile.exists())
			if(!error){
				if(!workFile.delete())
					error = true;
			}
		workFile = new File(directory + "filterR.out");
		if(workFile != null && workFile.exists())
			if(!error){
				if(!workFile.delete())
					error = true;
			}
		workFile = new File(directory + "filterG.out");
		if(workFile != null && workFile.exists())
			if(!error){
				if(!workFile.delete())
					error = true;
			}
		workFile = new File(directory + "filterB.out");
		if(workFile != null && workFile.exists())
			if(!error){
				if(!workFile.delete())
					error = true;
			}
		if(error)
			return -1;
		else
			return 0;
	}
	
	/**
	 * Wandelt acht Byte in einen Double-Wert um
	 * 
	 * @param b	Das Array mit acht Byte
	 * @return	Der Double-Wert
	 */
	private static double byte2double(byte[] b){
		// The bytes are little-endian: b[0] is the lowest byte of the IEEE 754 bit pattern. For
		// example, 1.0 has the bits 0x3FF0000000000000, so b[6] is 0xF0, b[7] is 0x3F and all
		// others are zero. b must hold at least eight bytes.
		long result = 0;
		for(int i=0; i<8; i++){
			// Masking with 0xFF stops sign extension. The byte 0xF0 is -16 in Java, and without
			// the mask it would set all 56 higher bits of result.
			result = result | (((b[i]) & 0x00000000000000FFL)<<(i*8));
		}
		return Double.longBitsToDouble(result);
	}

	/**
	 * Wandelt einen Double-Wert in acht Byte um
	 * 
	 * @param d	Der Double-Wert
	 * @return	Die acht Byte
	 */
	private static byte[] double2byte(double d){
		// This is the inverse of byte2double and uses the same byte order, so a value written here
		// and read back there is equal bit for bit. For example, 0.5 has the bits
		// 0x3FE0000000000000 and gives six zero bytes followed by 0xE0 and 0x3F.
		byte[] result = new byte[8];
		long input = Double.doubleToLongBits(d);
		for(int i=0; i<8; i++){
			// The right shift copies the sign bit into the high bits, but the mask keeps only the
			// eight bits wanted for this position.
			result[i] = (byte)((input >> (i*8)) & 0x00000000000000FFL);
		}
		return result;
	}
	
	/**
	 * Führt die Filterung eines Graubildes aus. Der Aufruf des Filterprogramms
	 * wird an die untergeordneten Methoden weitergeleitet.
	 * 
	 * @param smooth 			Soll auch ein Glättungsbild erzeugt werden?
	 * @param process			Die Instanz von {@link FilterProcess}, in der der gestartete Filterprozess abgelegt wird
	 * @param channel			Der Kanal, der gefiltert werden soll (0 für R, 1 für G, 2 für B, sonst Mittelwert)
	 * @param program			Pfad zum Filterprogramm
	 * @param directory			Pfad für die Datentransferdateien
	 * @param binary			0: binäre Version, sonst ASCII-Version
	 * @param file				0: dateibasierte Version, sonst Standard Ein-/Ausgabe
	 * @param options			Optionen, die an das Filterprogramm übergeben werden sollen (z.B. -noscale)
	 * @param image				Das zu filternde Bild
	 * @param outputs			Die Liste der Bilder, in die das Ergebnis geschrieben werden soll
	 * @return					Eine vollständige Instanz von {@link ResultFilter}
	 * @throws Exception		Bei Ausführfehler
	 */
	private static ResultFilter filter_grey(boolean smooth, FilterProcess process, int channel, 
			String program, String directory, int binary, int file, String options, 
			BufferedImage image, LinkedList<Picture> outputs) throws Exception{
		// file and binary are each tested only against 0. Any other value selects standard
		// input/output or ASCII.
		if(file == 0){
			if(binary == 0){
				return NLDFilter.filter_grey_file_binary(smooth, process, channel, program, directory, options, image, outputs);
			}else{
				return NLDFilter.filter_grey_file_ascii(smooth, process, channel, program, directory, options, image, outputs);
			}
		}else{
			if(binary == 0){
				return NLDFilter.filter_grey_stream_binary(smooth, process, channel, program, directory, options, image, outputs);
			}else{
				return NLDFilter.filter_grey_stream_ascii(smooth, process, channel, program, directory, options, image, outputs);
			}
		}
	}
	
	/**
	 * Führt die binäre Filterung eines Graubildes aus.
	 * 
	 * @param smooth 			Soll auch ein Glättungsbild erzeugt werden?
	 * @param process			Die Instanz von {@link FilterProcess}, in der der gestartete Filterprozess abgelegt wird
	 * @param channel			Der Kanal, der gefiltert werden soll (0 für R, 1 für G, 2 für B, sonst Mittelwert)
	 * @param program			Pfad zum Filterprogramm
	 * @param directory			Pfad für die Datentransferdateien
	 * @param options			Optionen, die an das Filterprogramm übergeben werden sollen (z.B. -noscale)
	 * @param image				Das zu filternde Bild
	 * @param outputs			Die Liste der Bilder, in die das Ergebnis geschrieben werden soll
	 * @return					Eine vollständige Instanz von {@link ResultFilter}
	 */
	private static ResultFilter filter_grey_file_binary(boolean smooth, FilterProcess process, int channel,
			String program, String directory, String options, BufferedImage image, LinkedList<Picture> outputs) throws Exception{
		ResultFilter result = new ResultFilter();
		int[] pixel = new int[3];
		byte[] b = new byte[8];

		double input = 0;
		
		int width = image.getRaster().getWidth();
		int height = image.getRaster().getHeight();

		//Generiere Datei für Filterung
		FileOutputStream ausgabeVector = new FileOutputStream(directory + "vectorimg.in");
		// Pixels are sent in row-major order: index i maps to x = i % width and y = (i - x) /
		// width. For example, with width 4, i = 9 gives x = 1 and y = 2. The result is read back
		// in the same order below, so both loops must keep this order.
		for(int i=0; i<width*height; i++){
			int x = i%width;
			int y = (i-x)/width;
			pixel = image.getRaster().getPixel(x, y, pixel);
			// A TYPE_BYTE_GRAY image has one band, so pixel[0] is the grey value and channel plays
			// no part. For every other type, channel 0, 1 or 2 takes R, G or B, and any other
			// value takes the mean of the three.
			if(image.getType() == BufferedImage.TYPE_BYTE_GRAY){
				input = (double)pixel[0];
			}else{
				switch(channel){
				case 0: input = (double)pixel[0]; break;
				case 1: input = (double)pixel[1]; break;
				case 2: input = (double)pixel[2]; break;
				// The mean is computed in double, so it is not truncated. For example, 10, 20 and
				// 60 give 30.0, while 10, 20 and 61 give 30.333...
				default:input = (double)(pixel[0] + pixel[1] + pixel[2])/3.0; break;
				}
			}
			// Values are scaled to 0..1 before they are sent: 255 becomes 1.0 and 128 about
			// 0.50196. Each value takes eight bytes in double2byte order, so vectorimg.in holds
			// width*height*8 bytes.
			b = NLDFilter.double2byte(input/255.0);
			ausgabeVector.write(b);
		}
		// The file is closed before the program starts, so all buffered bytes are on disk when the
		// program opens it.
		ausgabeVector.close();
		
		//Fuehre Nanlandfilter aus
		if(smooth) options += "presmooth ";
		// Words are added to options by plain concatenation, so a non-empty options string must
		// end with a space. Otherwise its last word runs into presmooth or the mode word and both
		// reach the program as one argument.
		options += "binaryfile ";
		String rawcommand = options + "vectorimg.in " + width + " " + height;
		result.sCommandLine = rawcommand;
		rawcommand = "\"" + program + "\" " + rawcommand;
		List<String> command = new ArrayList<String>();
		
		//Trenne die Kommandozeile an Leerzeichen ausserhalb von Anfuehrungszeichen
		boolean seperate = false;
		// Each space outside double quotes becomes a newline, and the string is then split on
		// newlines. One character is swapped for one, so the length stays the same and the index i
		// stays valid while rawcommand is rebuilt. The quotes around program keep a path with
		// spaces in one field. Two spaces in a row give an empty field, which is passed on as an
		// empty argument. The same splitting is repeated in every filter method below.
		for(int i=0; i<rawcommand.length(); i++){
			if(rawcommand.charAt(i) == '\"')
				seperate = !seperate;
			else if(rawcommand.charAt(i) == ' ' && !seperate)
				rawcommand = rawcommand.substring(0, i) + "\n" + rawcommand.substring(i+1, rawcommand.length());
		}
		String[] fields = rawcommand.split("\n");
		// The first field is the quoted program path. Cutting its first and last character removes
		// those quotes, because ProcessBuilder takes each list element as one argument as it
		// stands. Only the first field is unquoted; quotes inside options stay in their argument.
		fields[0] = fields[0].substring(1, fields[0].length()-1);
		for(int i=0;i<fields.length; i++)
			command.add(fields[i]);
	    ProcessBuilder pb = new ProcessBuilder(command);
	    // The working directory is set to directory because the command names the transfer file
	    // without a path. The Java side opens the same file as directory + name, so directory must
	    // end with a path separator for both to point at the same file.
	    pb.directory(new File(directory));
	    process.pFilterProcess = pb.start();
	    // waitFor blocks until the program has ended, so filter.out is read only after it is
	    // complete. The exit value is not looked at. If filter.out does not exist, the
	    // FileInputStream below throws. Because callFilter deletes the old file first, no result
	    // from an earlier run is read in its place.
	    process.pFilterProcess.waitFor();


		
		//Lese Datei aus
		FileInputStream eingabeVector = new FileInputStream(directory + "filter.out");
		// The output is always a one-band grey image of the input size, even when the input was a
		// colour image.
		BufferedImage output1 = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
		for(int i=0; i<width*height; i++){
			int x = i%width;
			int y = (i-x)/width;
			double vector;
			eingabeVector.read(b);
			vector = NLDFilter.byte2double(b);
			// The value is scaled back by 255 and rounded. For example, 0.50196 gives 128, so a
			// value the program leaves unchanged returns to its original level.
			pixel[0] = (int) Math.round(vector * 255.0);
			output1.getRaster().setPixel(x, y, pixel);
		}
		if(!smooth)
			outputs.add(new Picture(output1, "", true));
		else
			outputs.add(new Picture(output1, "", true, false, ""));
		eingabeVector.close();
		
		//Ergebnis
		result.sCommunicationMedium = "Tempor\u00e4re Dateien";
		// The size is given in MiB and truncated to two decimals. length * 100 is divided by
		// 1048576 in long arithmetic before the float division. For example, 2,000,000 bytes give
		// 200,000,000 / 1,048,576 = 190, so the result is "1.9". Both files are measured on disk
		// after the run.
		result.sSendDataSize = ((new File(directory + "vectorimg.in").length() * 100) / 1048576) / 100.0f + "";
		result.sReceivedDataSize = ((new File(directory + "filter.out").length() * 100) / 1048576) / 100.0f + "";
		result.sCommunicationFormat = "Bin\u00e4r";
		return result;
	}
	
	/**
	 * Führt die ASCII-Filterung eines Graubildes aus.
	 * 
	 * @param smooth 			Soll auch ein Glättungsbild erzeugt werden?
	 * @param process			Die Instanz von {@link FilterProcess}, in der der gestartete Filterprozess abgelegt wird
	 * @param channel			Der Kanal, der gefiltert werden soll (0 für R, 1 für G, 2 für B, sonst Mittelwert)
	 * @param program			Pfad zum Filterprogramm
	 * @param directory			Pfad für die Datentransferdateien
	 * @param options			Optionen, die an das Filterprogramm übergeben werden sollen (z.B. -noscale)
	 * @param image				Das zu filternde Bild
	 * @param outputs			Die Liste der Bilder, in die das Ergebnis geschrieben werden soll
	 * @return					Eine vollständige Instanz von {@link ResultFilter}
	 */
	private static ResultFilter filter_grey_file_ascii(boolean smooth, FilterProcess process, int channel,
			String program, String directory, String options, BufferedImage image, LinkedList<Picture> outputs) throws Exception{
		ResultFilter result = new ResultFilter();		
		int[] pixel = new int[3];

		double input = 0;
		int width = image.getRaster().getWidth();
		int height = image.getRaster().getHeight();
		//Generiere Datei für Filterung
		FileWriter ausgabeVector = new FileWriter(directory + "vectorimg.in");
		for(int i=0; i<width*height; i++){
			int x = i%width;
			int y = (i-x)/width;
			pixel = image.getRaster().getPixel(x, y, pixel);
			if(image.getType() == BufferedImage.TYPE_BYTE_GRAY){
				input = (double)pixel[0];
			}else{
				switch(channel){
				case 0: input = (double)pixel[0]; break;
				case 1: input = (double)pixel[1]; break;
				case 2: input = (double)pixel[2]; break;
				default: input = (double)(pixel[0] + pixel[1] + pixel[2])/3.0; break;
				}
			}
			input = input / 255.0;
			// One value is written per line in Double.toString form; for example, 255 gives "1.0"
			// and 0 gives "0.0". The reader below expects exactly width*height lines back, in the
			// same pixel order.
			ausgabeVector.write(input + "\n");
		}
		ausgabeVector.close();
		if(smooth) options += "presmooth ";
		options += "asciifile ";
		String rawcommand = options + "vectorimg.in " + width + " " + height;
		result.sCommandLine = rawcommand;
		rawcommand = "\"" + program + "\" " + rawcommand;
		List<String> command = new ArrayList<String>();
		
		//Trenne die Kommandozeile an Leerzeichen ausserhalb von Anfuehrungszeichen
		boolean seperate = false;
		for(int i=0; i<rawcommand.length(); i++){
			if(rawcommand.charAt(i) == '\"')
				seperate = !seperate;
			else if(rawcommand.charAt(i) == ' ' && !seperate)
				rawcommand = rawcommand.substring(0, i) + "\n" + rawcommand.substring(i+1, rawcommand.length());
		}
		String[] fields = rawcommand.split("\n");
		fields[0] = fields[0].substring(1, fields[0].length()-1);
		for(int i=0;i<fields.length; i++)
			command.add(fields[i]);
	    ProcessBuilder pb = new ProcessBuilder(command);
	    pb.directory(new File(directory));
	    process.pFilterProcess = pb.start();
	    process.pFilterProcess.waitFor();
		
		//Lese Datei aus
		BufferedReader eingabeVector = new BufferedReader(new FileReader(directory + "filter.out"));
		String line;
		BufferedImage output1 = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
		for(int i=0; i<width*height; i++){
			int x = i%width;
			int y = (i-x)/width;
			double vector;
			line = eingabeVector.readLine();
			// readLine returns null at the end of the file, and parseDouble(null) throws. A
			// filter.out with fewer lines than pixels therefore ends the method with an exception,
			// and no picture is added.
			vector = Double.parseDouble(line);
			pixel[0] = (int) Math.round(vector * 255.0);
			output1.getRaster().setPixel(x, y, pixel);
		}
		if(!smooth)
			outputs.add(new Picture(output1, "", true));
		else
			outputs.add(new Picture(output1, "", true, false, ""));
		eingabeVector.close();
		
		//Ergebnis
		result.sCommunicationMedium = "Tempor\u00e4re Dateien";
		// Same MiB formula as in the binary case. ASCII files are usually larger than
		// width*height*8 bytes because each value is written as text.
		result.sSendDataSize = ((new File(directory + "vectorimg.in").length() * 100) / 1048576) / 100.0f + "";
		result.sReceivedDataSize = ((new File(directory + "filter.out").length() * 100) / 1048576) / 100.0f + "";
		result.sCommunicationFormat = "ASCII";
		return result;
	}
	
	/**
	 * Führt die binäre Strömung-Filterung eines Graubildes aus.
	 * 
	 * @param smooth 			Soll auch ein Glättungsbild erzeugt werden?
	 * @param process			Die Instanz von {@link FilterProcess}, in der der gestartete Filterprozess abgelegt wird
	 * @param channel			Der Kanal, der gefiltert werden soll (0 für R, 1 für G, 2 für B, sonst Mittelwert)
	 * @param program			Pfad zum Filterprogramm
	 * @param directory			Pfad für die Datentransferdateien
	 * @param options			Optionen, die an das Filterprogramm übergeben werden sollen (z.B. -noscale)
	 * @param image				Das zu filternde Bild
	 * @param outputs			Die Liste der Bilder, in die das Ergebnis geschrieben werden soll
	 * @return					Eine vollständige Instanz von {@link ResultFilter}
	 */
	private static ResultFilter filter_grey_stream_binary(boolean smooth, FilterProcess process, int channel,
			String program, String directory, String options, BufferedImage image, LinkedList<Picture> outputs) throws Exception{
		ResultFilter result = new ResultFilter();
		int[] pixel = new int[3];

		double input = 0;
		
		int width = image.getRaster().getWidth();
		int height = image.getRaster().getHeight();
		
		if(smooth) options += "presmooth ";
		options += "binarystdinout ";
		String rawcommand = options + width + " " + height;
		result.sCommandLine = rawcommand;
		rawcommand = "\"" + program + "\" " + rawcommand;
		List<String> command = new ArrayList<String>();

		//Trenne die Kommandozeile an Leerzeichen ausserhalb von Anfuehrungszeichen
		boolean seperate = false;
		for(int i=0; i<rawcommand.length(); i++){
			if(rawcommand.charAt(i) == '\"')
				seperate = !seperate;
			else if(rawcommand.charAt(i) == ' ' && !seperate)
				rawcommand = rawcommand.substring(0, i) + "\n" + rawcommand.substring(i+1, rawcommand.length());
		}
		String[] fields = rawcommand.split("\n");
		fields[0] = fields[0].substring(1, fields[0].length()-1);
		for(int i=0;i<fields.length; i++)
			command.add(fields[i]);
	    ProcessBuilder pb = new ProcessBuilder(command);
	    // No working directory is set, because the stream modes name no files. The data goes only
	    // over the process pipes: getOutputStream feeds the program's standard input, and
	    // getInputStream reads its standard output.
	    process.pFilterProcess = pb.start();
	    DataInputStream inEB = new DataInputStream(new BufferedInputStream(process.pFilterProcess.getInputStream()));
	    BufferedOutputStream outEB = new BufferedOutputStream(process.pFilterProcess.getOutputStream());
		
		//Schreibe in Strom
	    byte[] b;
		// All pixels are written before any result is read, so the write loop and the read loop do
		// not overlap. The values and their order are the same as in the file version: row-major,
		// scaled to 0..1, eight bytes each.
		for(int i=0; i<width*height; i++){
			int x = i%width;
			int y = (i-x)/width;
			pixel = image.getRaster().getPixel(x, y, pixel);
			if(image.getType() == BufferedImage.TYPE_BYTE_GRAY){
				input = (double)pixel[0];
			}else{
				switch(channel){
				case 0: input = (double)pixel[0]; break;
				case 1: input = (double)pixel[1]; break;
				case 2: input = (double)pixel[2]; break;
				default: input = (double)(pixel[0] + pixel[1] + pixel[2])/3.0; break;
				}
			}
			b = NLDFilter.double2byte(input / 255.0);
			outEB.write(b);
		}
		//Lese Strom aus
		BufferedImage output1 = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
		// flush pushes the rest of the BufferedOutputStream buffer to the program. Without it the
		// last values could stay in memory, and the program would still be waiting for them while
		// this side waits for results.
		outEB.flush();
		for(int i=0; i<width*height; i++){
			int x = i%width;
			int y = (i-x)/width;
			b = new byte[8];
			// Each result is eight bytes in byte2double order, one per pixel, in the order in
			// which the pixels were sent.
			inEB.readFully(b);
			double vector = NLDFilter.byte2double(b);
			pixel[0] = (int) Math.round(vector * 255.0);
			output1.getRaster().setPixel(x, y, pixel);
		}
		if(!smooth)
			outputs.add(new Picture(output1, "", true));
		else
			outputs.add(new Picture(output1, "", true, false, ""));
	    // waitFor comes only after all results have been read. At this point the picture is
	    // already in outputs.
	    process.pFilterProcess.waitFor();
		
		//Ergebnis
		result.sCommunicationMedium = "Standard Ein-/Ausgabe (Hauptspeicher)";
		result.sCommunicationFormat = "Bin\u00e4r";
		// The sent size is width*height*8 bytes in MiB, truncated to two decimals. The received
		// size is set to the same number, not measured. For example, 512 x 512 gives 2,097,152
		// bytes, 209,715,200 / 1,048,576 = 200, so "2.0".
		result.sSendDataSize = (((width*height*8L) * 100) / 1048576) / 100.0f + "";
		result.sReceivedDataSize = result.sSendDataSize;
		return result;
	}

	/**
	 * Führt die ASCII-Strömung-Filterung eines Graubildes aus.
	 * 
	 * @param smooth 			Soll auch ein Glättungsbild erzeugt werden?
	 * @param process			Die Instanz von {@link FilterProcess}, in der der gestartete Filterprozess abgelegt wird
	 * @param channel			Der Kanal, der gefiltert werden soll (0 für R, 1 für G, 2 für B, sonst Mittelwert)
	 * @param program			Pfad zum Filterprogramm
	 * @param directory			Pfad für die Datentransferdateien
	 * @param options			Optionen, die an das Filterprogramm übergeben werden sollen (z.B. -noscale)
	 * @param image				Das zu filternde Bild
	 * @param outputs			Die Liste der Bilder, in die das Ergebnis geschrieben werden soll
	 * @return					Eine vollständige Instanz von {@link ResultFilter}
	 */
	private static ResultFilter filter_grey_stream_ascii(boolean smooth, FilterProcess process, int channel,
			String program, String directory, String options, BufferedImage image, LinkedList<Picture> outputs) throws Exception{
		ResultFilter result = new ResultFilter();		
		int[] pixel = new int[3];

		double input = 0;
		
		int width = image.getRaster().getWidth();
		int height = image.getRaster().getHeight();
		if(smooth) options += "presmooth ";
		options += "asciistdinout ";
		String rawcommand = options + width + " " + height;
		result.sCommandLine = rawcommand;
		rawcommand = "\"" + program + "\" " + rawcommand;
		List<String> command = new ArrayList<String>();
		
		//Trenne die Kommandozeile an Leerzeichen ausserhalb von Anfuehrungszeichen
		boolean seperate = false;
		for(int i=0; i<rawcommand.length(); i++){
			if(rawcommand.charAt(i) == '\"')
				seperate = !seperate;
			else if(rawcommand.charAt(i) == ' ' && !seperate)
				rawcommand = rawcommand.substring(0, i) + "\n" + rawcommand.substring(i+1, rawcommand.length());
		}
		String[] fields = rawcommand.split("\n");
		fields[0] = fields[0].substring(1, fields[0].length()-1);
		for(int i=0;i<fields.length; i++)
			command.add(fields[i]);
	    ProcessBuilder pb = new ProcessBuilder(command);
	    process.pFilterProcess = pb.start();
	    BufferedInputStream inEB = new BufferedInputStream(process.pFilterProcess.getInputStream());
	    BufferedOutputStream outEB = new BufferedOutputStream(process.pFilterProcess.getOutputStream());
		
		//Schreibe in Strom
		for(int i=0; i<width*height; i++){
			int x = i%width;
			int y = (i-x)/width;
			pixel = image.getRaster().getPixel(x, y, pixel);
			if(image.getType() == BufferedImage.TYPE_BYTE_GRAY){
				input = (double)pixel[0];
			}else{
				switch(channel){
				case 0: input = (double)pixel[0]; break;
				case 1: input = (double)pixel[1]; break;
				case 2: input = (double)pixel[2]; break;
				default: input = (double)(pixel[0] + pixel[1] + pixel[2])/3.0; break;
				}
			}
			input = input / 255.0;
			String tmp = input + "\n";
			// write(int) sends the low eight bits of each char. Double.toString output and the
			// newline are plain ASCII, so each character arrives as one unchanged byte.
			for(int j=0; j<tmp.length(); j++){
				outEB.write(tmp.charAt(j));
			}
		}
		
		//Lese Strom aus
		BufferedImage output1 = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
		outEB.flush();
		for(int i=0; i<width*height; i++){
			int x = i%width;
			int y = (i-x)/width;
			String vector = "";
			int input2;
			// Bytes are collected up to and including the newline, or up to the end of the stream,
			// where the empty or cut value then fails in parseDouble. Only values above 0 are
			// appended, so a 0 byte is dropped. The newline stays at the end of the string, but
			// parseDouble ignores surrounding whitespace, so "0.5\n" parses as 0.5.
			do{
				input2 = inEB.read();
				if(input2 > 0){ vector += (char) input2; }
			}while(input2 != (int)'\n' && input2 != -1);
			input2 = (int) Math.round(Double.parseDouble(vector) * 255.0);
			pixel[0] = input2;
			output1.getRaster().setPixel(x, y, pixel);
		}
		if(!smooth)
			outputs.add(new Picture(output1, "", true));
		else
			outputs.add(new Picture(output1, "", true, false, ""));
	    process.pFilterProcess.waitFor();
		
		//Ergebnis
		result.sCommunicationMedium = "Standard Ein-/Ausgabe (Hauptspeicher)";
		result.sCommunicationFormat = "ASCII";
		//Datenmengen noch einbauen
		result.sSendDataSize = "-1";
		result.sReceivedDataSize = "-1";
		return result;
	}
	
	/**
	 * Führt die Filterung eines Farbbildes aus. Der Aufruf des Filterprogramms
	 * wird an die untergeordneten Methoden weitergeleitet.
	 * 
	 * @param smooth 			Soll auch ein Glättungsbild erzeugt werden?
	 * @param process			Die Instanz von {@link FilterProcess}, in der der gestartete Filterprozess abgelegt wird
	 * @param program			Pfad zum Filterprogramm
	 * @param directory			Pfad für die Datentransferdateien
	 * @param binary			0: binäre Version, sonst ASCII-Version
	 * @param file				0: dateibasierte Version, sonst Standard Ein-/Ausgabe
	 * @param options			Optionen, die an das Filterprogramm übergeben werden sollen (z.B. -noscale)
	 * @param image				Das zu filternde Bild
	 * @param outputs			Die Liste der Bilder, in die das Ergebnis geschrieben werden soll
	 * @return					Eine vollständige Instanz von {@link ResultFilter}
	 * @throws Exception		Bei Ausführfehler
	 */
	private static ResultFilter filter_rgb(boolean smooth, FilterProcess process, String program, 
			String directory, int binary, int file, String options, BufferedImage image, LinkedList<Picture> outputs) throws Exception{
		// Same dispatch as filter_grey: each flag selects its first branch only when it is exactly
		// 0.
		if(file == 0){
			if(binary == 0){
				return NLDFilter.filter_rgb_file_binary(smooth, process, program, directory, options, image, outputs);
			}else{
				return NLDFilter.filter_rgb_file_ascii(smooth, process, program, directory, options, image, outputs);
			}
		}else{
			if(binary == 0){
				return NLDFilter.filter_rgb_stream_binary(smooth, process, program, directory, options, image, outputs);
			}else{
				return NLDFilter.filter_rgb_stream_ascii(smooth, process, program, directory, options, image, outputs);
			}
		}
	}
	
	/**
	 * Führt die binäre dateibasierte Filterung eines Farbbildes aus.
	 * 
	 * @param smooth 			Soll auch ein Glättungsbild erzeugt werden?
	 * @param process			Die Instanz von {@link FilterProcess}, in der der gestartete Filterprozess abgelegt wird
	 * @param program			Pfad zum Filterprogramm
	 * @param directory			Pfad für die Datentransferdateien
	 * @param options			Optionen, die an das Filterprogramm übergeben werden sollen (z.B. -noscale)
	 * @param image				Das zu filternde Bild. Darf kein Graubild sein
	 * @param outputs			Die Liste der Bilder, in die das Ergebnis geschrieben werden soll
	 * @return					Eine vollständige Instanz von {@link ResultFilter}
	 * @throws Exception		Bei Ausführfehler
	 */
	private static ResultFilter filter_rgb_file_binary(boolean smooth, FilterProcess process,
			String program, String directory, String options, BufferedImage image, LinkedList<Picture> outputs) throws Exception{
		//Werte initialisieren
		if(image.getType() == BufferedImage.TYPE_BYTE_GRAY) throw new Exception("Ein Graubild kann nicht in Farbe gefiltert werden!");
		ResultFilter result = new ResultFilter();
		int[] pixel = new int[3];
		
		byte[] bR = new byte[8];
		byte[] bG = new byte[8];
		byte[] bB = new byte[8];
		
		int width = image.getRaster().getWidth();
		int height = image.getRaster().getHeight();

		//Generiere Datei für Filterung
		FileOutputStream ausgabeVectorR = new FileOutputStream(directory + "vectorimgR.in");
		FileOutputStream ausgabeVectorG = new FileOutputStream(directory + "vectorimgG.in");
		FileOutputStream ausgabeVectorB = new FileOutputStream(directory + "vectorimgB.in");
		// Three files are written at once, one per channel. Each gets width*height*8 bytes in the
		// same row-major order, so pixel k sits at offset k*8 in all three files.
		for(int i=0; i<width*height; i++){
			int x = i%width;
			int y = (i-x)/width;
			pixel = image.getRaster().getPixel(x, y, pixel);
			double rTmp = (double)pixel[0];
			double gTmp = (double)pixel[1];
			double bTmp = (double)pixel[2];
			rTmp = rTmp / 255.0;
			gTmp = gTmp / 255.0;
			bTmp = bTmp / 255.0;
			bR = NLDFilter.double2byte(rTmp);
			bG = NLDFilter.double2byte(gTmp);
			bB = NLDFilter.double2byte(bTmp);
			ausgabeVectorR.write(bR);
			ausgabeVectorG.write(bG);
			ausgabeVectorB.write(bB);
		}
		ausgabeVectorR.close();
		ausgabeVectorG.close();
		ausgabeVectorB.close();
		
		//Fuehre Nanlandfilter aus
		if(smooth) options += "presmooth ";
		options += "binaryfile ";
		// The three input names follow the mode word in R, G, B order, and width and height come
		// last. The results are then read from filterR.out, filterG.out and filterB.out.
		String rawcommand = options + "vectorimgR.in vectorimgG.in vectorimgB.in " + width + " " + height;
		result.sCommandLine = rawcommand;
		rawcommand = "\"" + program + "\" " + rawcommand;
		List<String> command = new ArrayList<String>();
		
		//Trenne die Kommandozeile an Leerzeichen ausserhalb von Anfuehrungszeichen
		boolean seperate = false;
		for(int i=0; i<rawcommand.length(); i++){
			if(rawcommand.charAt(i) == '\"')
				seperate = !seperate;
			else if(rawcommand.charAt(i) == ' ' && !seperate)
				rawcommand = rawcommand.substring(0, i) + "\n" + rawcommand.substring(i+1, rawcommand.length());
		}
		String[] fields = rawcommand.split("\n");
		fields[0] = fields[0].substring(1, fields[0].length()-1);
		for(int i=0;i<fields.length; i++)
			command.add(fields[i]);
	    ProcessBuilder pb = new ProcessBuilder(command);
	    pb.directory(new File(directory));
	    process.pFilterProcess = pb.start();
	    process.pFilterProcess.waitFor();
		
		//Lese Datei aus
		FileInputStream eingabeVectorR = new FileInputStream(directory + "filterR.out");
		FileInputStream eingabeVectorG = new FileInputStream(directory + "filterG.out");
		FileInputStream eingabeVectorB = new FileInputStream(directory + "filterB.out");
		// TYPE_INT_RGB has three bands, so setPixel takes pixel[0], pixel[1] and pixel[2] as R, G
		// and B.
		BufferedImage output1 = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for(int i=0; i<width*height; i++){
			int x = i%width;
			int y = (i-x)/width;
			double vectorR, vectorG, vectorB;
			
			// The three result files are read in step, eight bytes per channel for each pixel, in
			// the same order in which they were written.
			eingabeVectorR.read(bR);
			eingabeVectorG.read(bG);
			eingabeVectorB.read(bB);
			vectorR = NLDFilter.byte2double(bR);
			vectorG = NLDFilter.byte2double(bG);
			vectorB = NLDFilter.byte2double(bB);
			pixel[0] = (int) Math.round(vectorR * 255.0);
			pixel[1] = (int) Math.round(vectorG * 255.0);
			pixel[2] = (int) Math.round(vectorB * 255.0);
			output1.getRaster().setPixel(x, y, pixel);
		}
		if(!smooth)
			outputs.add(new Picture(output1, "", false));
		else
			outputs.add(new Picture(output1, "", false, false, ""));
		eingabeVectorR.close();
		eingabeVectorG.close();
		eingabeVectorB.close();
		
		//Ergebnis
		result.sCommunicationMedium = "Tempor\u00e4re Dateien";
		// This is the sum of the three input files, with the same truncated MiB formula as in the
		// grey case. For example, three files of 2,000,000 bytes each give 600,000,000 / 1,048,576
		// = 572, so "5.72".
		result.sSendDataSize =  ((((new File(directory + "vectorimgR.in").length() + new File(directory + "vectorimgG.in").length() + new File(directory + "vectorimgB.in").length()) * 100) / 1048576) / 100.0f) + "";
		result.sReceivedDataSize = ((((new File(directory + "filterR.out").length() + new File(directory + "filterG.out").length() + new File(directory + "filterB.out").length())* 100) / 1048576) / 100.0f) + "";
		result.sCommunicationFormat = "Bin\u00e4r";
		return result;
	}
	
	/**
	 * Führt die ASCII-dateibasierte Filterung eines Farbbildes aus.
	 * 
	 * @param smooth 			Soll auch ein Glättungsbild erzeugt werden?
	 * @param process			Die Instanz von {@link FilterProcess}, in der der gestartete Filterprozess abgelegt wird
	 * @param program			Pfad zum Filterprogramm
	 * @param directory			Pfad für die Datentransferdateien
	 * @param options			Optionen, die an das Filterprogramm übergeben werden sollen (z.B. -noscale)
	 * @param image				Das zu filternde Bild. Darf kein Graubild sein
	 * @param outputs			Die Liste der Bilder, in die das Ergebnis geschrieben werden soll
	 * @return					Eine vollständige Instanz von {@link ResultFilter}
	 * @throws Exception		Bei Ausführfehler
	 */
	private static ResultFilter filter_rgb_file_ascii(boolean smooth, FilterProcess process,
			String program, String directory, String options, BufferedImage image, LinkedList<Picture> outputs) throws Exception{
		//Werte initialisieren
		if(image.getType() == BufferedImage.TYPE_BYTE_GRAY) throw new Exception("Ein Graubild kann nicht in Farbe gefiltert werden!");
		ResultFilter result = new ResultFilter();
		int[] pixel = new int[3];
		
		int width = image.getRaster().getWidth();
		int height = image.getRaster().getHeight();
		
		//Generiere Datei für Filterung
		FileWriter ausgabeVectorR = new FileWriter(directory + "vectorimgR.in");
		FileWriter ausgabeVectorG = new FileWriter(directory + "vectorimgG.in");
		FileWriter ausgabeVectorB = new FileWriter(directory + "vectorimgB.in");
		// These are the ASCII counterparts of the three binary files: one line per pixel in each,
		// in the same order.
		for(int i=0; i<width*height; i++){
			int x = i%width;
			int y = (i-x)/width;
			pixel = image.getRaster().getPixel(x, y, pixel);
			double rTmp = (double)pixel[0];
			double gTmp = (double)pixel[1];
			double bTmp = (double)pixel[2];
			rTmp = rTmp / 255.0;
			gTmp = gTmp / 255.0;
			bTmp = bTmp / 255.0;
			ausgabeVectorR.write(rTmp + "\n");
			ausgabeVectorG.write(gTmp + "\n");
			ausgabeVectorB.write(bTmp + "\n");
		}
		ausgabeVectorR.close();
		ausgabeVectorG.close();
		ausgabeVectorB.close();
		if(smooth) options += "presmooth ";
		options += "asciifile ";
		String rawcommand = options + "vectorimgR.in vectorimgG.in vectorimgB.in " + width + " " + height;
		result.sCommandLine = rawcommand;
		rawcommand = "\"" + program + "\" " + rawcommand;
		List<String> command = new ArrayList<String>();
		
		//Trenne die Kommandozeile an Leerzeichen ausserhalb von Anfuehrungszeichen
		boolean seperate = false;
		for(int i=0; i<rawcommand.length(); i++){
			if(rawcommand.charAt(i) == '\"')
				seperate = !seperate;
			else if(rawcommand.charAt(i) == ' ' && !seperate)
				rawcommand = rawcommand.substring(0, i) + "\n" + rawcommand.substring(i+1, rawcommand.length());
		}
		String[] fields = rawcommand.split("\n");
		fields[0] = fields[0].substring(1, fields[0].length()-1);
		for(int i=0;i<fields.length; i++)
			command.add(fields[i]);
	    ProcessBuilder pb = new ProcessBuilder(command);
	    pb.directory(new File(directory));
	    process.pFilterProcess = pb.start();
	    process.pFilterProcess.waitFor();
		
		//Lese Datei aus
		BufferedReader eingabeVectorR = new BufferedReader(new FileReader(directory + "filterR.out"));
		BufferedReader eingabeVectorG = new BufferedReader(new FileReader(directory + "filterG.out"));
		BufferedReader eingabeVectorB = new BufferedReader(new FileReader(directory + "filterB.out"));
		String lineR, lineG, lineB;
		BufferedImage output1 = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for(int i=0; i<width*height; i++){
			int x = i%width;
			int y = (i-x)/width;
			double vectorR, vectorG, vectorB;
			// The three readers move in step. If one file ends early, readLine returns null and
			// parseDouble throws.
			lineR = eingabeVectorR.readLine();
			lineG = eingabeVectorG.readLine();
			lineB = eingabeVectorB.readLine();
			vectorR = Double.parseDouble(lineR);
			vectorG = Double.parseDouble(lineG);
			vectorB = Double.parseDouble(lineB);
			pixel[0] = (int) Math.round(vectorR * 255.0);
			pixel[1] = (int) Math.round(vectorG * 255.0);
			pixel[2] = (int) Math.round(vectorB * 255.0);
			output1.getRaster().setPixel(x, y, pixel);
		}
		if(!smooth)
			outputs.add(new Picture(output1, "", false));
		else
			outputs.add(new Picture(output1, "", false, false, ""));
		eingabeVectorR.close();
		eingabeVectorG.close();
		eingabeVectorB.close();
		
		//Ergebnis
		result.sCommunicationMedium = "Tempor\u00e4re Dateien";
		result.sSendDataSize =  ((((new File(directory + "vectorimgR.in").length() + new File(directory + "vectorimgG.in").length() + new File(directory + "vectorimgB.in").length()) * 100) / 1048576) / 100.0f) + "";
		result.sReceivedDataSize = ((((new File(directory + "filterR.out").length() + new File(directory + "filterG.out").length() + new File(directory + "filterB.out").length())* 100) / 1048576) / 100.0f) + "";
		result.sCommunicationFormat = "ASCII";
		return result;		
	}
	
	/**
	 * Führt die binäre Strömung-Filterung eines Farbbildes aus.
	 * 
	 * @param smooth 			Soll auch ein Glättungsbild erzeugt werden?
	 * @param process			Die Instanz von {@link FilterProcess}, in der der gestartete Filterprozess abgelegt wird
	 * @param program			Pfad zum Filterprogramm
	 * @param directory			Pfad für die Datentransferdateien
	 * @param options			Optionen, die an das Filterprogramm übergeben werden sollen (z.B. -noscale)
	 * @param image				Das zu filternde Bild. Darf kein Graubild sein
	 * @param outputs			Die Liste der Bilder, in die das Ergebnis geschrieben werden soll
	 * @return					Eine vollständige Instanz von {@link ResultFilter}
	 * @throws Exception		Bei Ausführfehler
	 */
	private static ResultFilter filter_rgb_stream_binary(boolean smooth, FilterProcess process,
			String program, String directory, String options, BufferedImage image, LinkedList<Picture> outputs) throws Exception{
		// Only TYPE_BYTE_GRAY is refused. Every other type is read as an R, G, B pixel.
		if(image.getType() == BufferedImage.TYPE_BYTE_GRAY) throw new Exception("Ein Graubild kann nicht in Farbe gefiltert werden!");
		ResultFilter result = new ResultFilter();		
		int[] pixel = new int[3];
		
		int width = image.getRaster().getWidth();
		int height = image.getRaster().getHeight();
		if(smooth) options += "presmooth ";
		options += "binarystdinout ";
		String rawcommand = options + width + " " + height;
		result.sCommandLine = rawcommand;
		rawcommand = "\"" + program + "\" " + rawcommand;
		List<String> command = new ArrayList<String>();
		
		//Trenne die Kommandozeile an Leerzeichen ausserhalb von Anfuehrungszeichen
		boolean seperate = false;
		for(int i=0; i<rawcommand.length(); i++){
			if(rawcommand.charAt(i) == '\"')
				seperate = !seperate;
			else if(rawcommand.charAt(i) == ' ' && !seperate)
				rawcommand = rawcommand.substring(0, i) + "\n" + rawcommand.substring(i+1, rawcommand.length());
		}
		String[] fields = rawcommand.split("\n");
		fields[0] = fields[0].substring(1, fields[0].length()-1);
		for(int i=0;i<fields.length; i++)
			command.add(fields[i]);
	    ProcessBuilder pb = new ProcessBuilder(command);
	    process.pFilterProcess = pb.start();
	    DataInputStream inEB = new DataInputStream(new BufferedInputStream(process.pFilterProcess.getInputStream()));
	    BufferedOutputStream outEB = new BufferedOutputStream(process.pFilterProcess.getOutputStream());
		byte[] b;

		//Schreibe in Strom
		double rTmp;
		// In stream mode all channels go over one pipe, one after the other: all R values, then
		// all G, then all B, each pass in row-major order. That makes 3*width*height*8 bytes in
		// all. The file modes use one file per channel instead.
		for(int i=0; i<width*height; i++){
			int x = i%width;
			int y = (i-x)/width;
			pixel = image.getRaster().getPixel(x, y, pixel);
			rTmp = (double)pixel[0];
			b = NLDFilter.double2byte(rTmp / 255.0);
			outEB.write(b);
		}
		double gTmp;
		for(int i=0; i<width*height; i++){
			int x = i%width;
			int y = (i-x)/width;
			pixel = image.getRaster().getPixel(x, y, pixel);
			gTmp = (double)pixel[1];
			b = NLDFilter.double2byte(gTmp / 255.0);
			outEB.write(b);
		}
		double bTmp;
		for(int i=0; i<width*height; i++){
			int x = i%width;
			int y = (i-x)/width;
			pixel = image.getRaster().getPixel(x, y, pixel);
			bTmp = (double)pixel[2];
			b = NLDFilter.double2byte(bTmp / 255.0);
			outEB.write(b);
		}
		
		//Lese Strom aus
		BufferedImage output1 = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		outEB.flush();
		// Results come back in the same planar order. Each pass first reads the current pixel and
		// then changes only its own band, so the bands set by earlier passes are kept.
		for(int i=0; i<width*height; i++){
			int x = i%width;
			int y = (i-x)/width;
			b = new byte[8];
			inEB.readFully(b);
			double vector = NLDFilter.byte2double(b);
			pixel = output1.getRaster().getPixel(x, y, pixel);
			pixel[0] = (int) Math.round(vector * 255.0);
			output1.getRaster().setPixel(x, y, pixel);
		}
		for(int i=0; i<width*height; i++){
			int x = i%width;
			int y = (i-x)/width;
			b = new byte[8];
			inEB.readFully(b);
			double vector = NLDFilter.byte2double(b);
			pixel = output1.getRaster().getPixel(x, y, pixel);
			pixel[1] = (int) Math.round(vector * 255.0);
			output1.getRaster().setPixel(x, y, pixel);
		}
		for(int i=0; i<width*height; i++){
			int x = i%width;
			int y = (i-x)/width;
			b = new byte[8];
			inEB.readFully(b);
			double vector = NLDFilter.byte2double(b);
			pixel = output1.getRaster().getPixel(x, y, pixel);
			pixel[2] = (int) Math.round(vector * 255.0);
			output1.getRaster().setPixel(x, y, pixel);
		}
		if(!smooth)
			outputs.add(new Picture(output1, "", false));
		else
			outputs.add(new Picture(output1, "", false, false, ""));
		process.pFilterProcess.waitFor();
		
		//Ergebnis
		result.sCommunicationMedium = "Standard Ein-/Ausgabe (Hauptspeicher)";
		result.sCommunicationFormat = "Bin\u00e4r";
		// Three channels of eight bytes per pixel. For example, 512 x 512 gives 6,291,456 bytes,
		// 629,145,600 / 1,048,576 = 600, so "6.0". The received size is copied, not measured.
		result.sSendDataSize = (((width*height*8L*3) * 100) / 1048576) / 100.0f + "";
		result.sReceivedDataSize = result.sSendDataSize;
		return result;
	}

	/**
	 * Führt die ASCII-Strömung-Filterung eines Farbbildes aus.
	 * 
	 * @param smooth 			Soll auch ein Glättungsbild erzeugt werden?
	 * @param process			Die Instanz von {@link FilterProcess}, in der der gestartete Filterprozess abgelegt wird
	 * @param program			Pfad zum Filterprogramm
	 * @param directory			Pfad für die Datentransferdateien
	 * @param options			Optionen, die an das Filterprogramm übergeben werden sollen (z.B. -noscale)
	 * @param image				Das zu filternde Bild. Darf kein Graubild sein
	 * @param outputs			Die Liste der Bilder, in die das Ergebnis geschrieben werden soll
	 * @return					Eine vollständige Instanz von {@link ResultFilter}
	 * @throws Exception		Bei Ausführfehler
	 */
	private static ResultFilter filter_rgb_stream_ascii(boolean smooth, FilterProcess process,
			String program, String directory, String options, BufferedImage image, LinkedList<Picture> outputs) throws Exception{
		if(image.getType() == BufferedImage.TYPE_BYTE_GRAY) throw new Exception("Ein Graubild kann nicht in Farbe gefiltert werden!");
		ResultFilter result = new ResultFilter();		
		int[] pixel = new int[3];
		
		int width = image.getRaster().getWidth();
		int height = image.getRaster().getHeight();
		if(smooth) options += "presmooth ";
		options += "asciistdinout ";
		String rawcommand = options + width + " " + height;
		result.sCommandLine = rawcommand;
		rawcommand = "\"" + program + "\" " + rawcommand;
		List<String> command = new ArrayList<String>();
		
		//Trenne die Kommandozeile an Leerzeichen ausserhalb von Anfuehrungszeichen
		boolean seperate = false;
		for(int i=0; i<rawcommand.length(); i++){
			if(rawcommand.charAt(i) == '\"')
				seperate = !seperate;
			else if(rawcommand.charAt(i) == ' ' && !seperate)
				rawcommand = rawcommand.substring(0, i) + "\n" + rawcommand.substring(i+1, rawcommand.length());
		}
		String[] fields = rawcommand.split("\n");
		fields[0] = fields[0].substring(1, fields[0].length()-1);
		for(int i=0;i<fields.length; i++)
			command.add(fields[i]);
	    ProcessBuilder pb = new ProcessBuilder(command);
	    process.pFilterProcess = pb.start();
	    BufferedInputStream inEB = new BufferedInputStream(process.pFilterProcess.getInputStream());
	    BufferedOutputStream outEB = new BufferedOutputStream(process.pFilterProcess.getOutputStream());

		//Schreibe in Strom
		String tmp;
		// Same planar order as the binary stream version: all R lines, then all G lines, then all
		// B lines. Each value ends with a newline.
		for(int i=0; i<width*height; i++){
			int x = i%width;
			int y = (i-x)/width;
			pixel = image.getRaster().getPixel(x, y, pixel);
			double n = (double)(pixel[0]);
			tmp = (n / 255.0) + "\n";
			for(int j=0; j<tmp.length(); j++){
				outEB.write(tmp.charAt(j));
			}
		}
		for(int i=0; i<width*height; i++){
			int x = i%width;
			int y = (i-x)/width;
			pixel = image.getRaster().getPixel(x, y, pixel);
			double n = (double)(pixel[1]);
			tmp = (n / 255.0) + "\n";
			for(int j=0; j<tmp.length(); j++){
				outEB.write(tmp.charAt(j));
			}
		}
		for(int i=0; i<width*height; i++){
			int x = i%width;
			int y = (i-x)/width;
			pixel = image.getRaster().getPixel(x, y, pixel);
			double n = (double)(pixel[2]);
			tmp = (n / 255.0) + "\n";
			for(int j=0; j<tmp.length(); j++){
				outEB.write(tmp.charAt(j));
			}
		}
		
		//Lese Strom aus
		BufferedImage output1 = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		// The results are read back plane by plane, in the order in which they were sent. Each
		// line ends at a newline byte and is parsed as one double.
		int i = 0;
		outEB.flush();
		while(i < width*height){
			int x = i%width;
			int y = (i-x)/width;
			tmp = "";
			int input;
			do{
				input = inEB.read();
				if(input > 0){ tmp = tmp + ((char)input); }
			}while(input != (int)'\n' && input != -1);
			double vector = Double.parseDouble(tmp);
			// Reading the pixel first keeps the G and B bands, which are still 0 in this first
			// pass and are filled in by the two loops below.
			pixel = output1.getRaster().getPixel(x, y, pixel);
			pixel[0] = (int) Math.round(vector * 255.0);
			output1.getRaster().setPixel(x, y, pixel);
			
			i++;
		}
		i = 0;
		while(i < width*height){
			int x = i%width;
			int y = (i-x)/width;
			tmp = "";
			int input;
			do{
				input = inEB.read();
				if(input > 0){ tmp = tmp + ((char)input); }
			}while(input != (int)'\n' && input != -1);
			double vector = Double.parseDouble(tmp);
			pixel = output1.getRaster().getPixel(x, y, pixel);
			pixel[1] = (int) Math.round(vector * 255.0);
			output1.getRaster().setPixel(x, y, pixel);
			
			i++;
		}
		i = 0;
		while(i < width*height){
			int x = i%width;
			int y = (i-x)/width;
			tmp = "";
			int input;
			do{
				input = inEB.read();
				if(input > 0){ tmp = tmp + ((char)input); }
			}while(input != (int)'\n' && input != -1);
			double vector = Double.parseDouble(tmp);
			pixel = output1.getRaster().getPixel(x, y, pixel);
			pixel[2] = (int) Math.round(vector * 255.0);
			output1.getRaster().setPixel(x, y, pixel);
			
			i++;
		}
		
		if(!smooth)
			outputs.add(new Picture(output1, "", false));
		else
			outputs.add(new Picture(output1, "", false, false, ""));
		process.pFilterProcess.waitFor();
		
		//Ergebnis
		result.sCommunicationMedium = "Standard Ein-/Ausgabe (Hauptspeicher)";
		result.sCommunicationFormat = "ASCII";
		//Datenmengen noch einbauen
		result.sSendDataSize = "-1";
		result.sReceivedDataSize = "-1";
		return result;
	}
	
	
	/**
	 * Same dispatch as filter_grey, but for a list of pictures handled as the slices of one
	 * volume.
	 */
	private static ResultFilter filter3d_grey(boolean smooth, FilterProcess process, int channel, 
			String program, String directory, int binary, int file, String options, 
			LinkedList<Picture> inputs, LinkedList<Picture> outputs) throws Exception{
		if(file == 0){
			if(binary == 0){
				return NLDFilter.filter3d_grey_file_binary(smooth, process, channel, program, directory, options, inputs, outputs);
			}else{
				return NLDFilter.filter3d_grey_file_ascii(smooth, process, channel, program, directory, options, inputs, outputs);
			}
		}else{
			if(binary == 0){
				return NLDFilter.filter3d_grey_stream_binary(smooth, process, channel, program, directory, options, inputs, outputs);
			}else{
				return NLDFilter.filter3d_grey_stream_ascii(smooth, process, channel, program, directory, options, inputs, outputs);
			}
		}
	}
	
	/**
	 * Width and height come from the first picture, so every picture must have that size. An empty
	 * list makes get(0) throw. size is the number of slices and is passed to the program after
	 * width and height.
	 */
	private static ResultFilter filter3d_grey_file_binary(boolean smooth, FilterProcess process, int channel,
			String program, String directory, String options, LinkedList<Picture> inputs, LinkedList<Picture> outputs) throws Exception{
		ResultFilter result = new ResultFilter();
		int[] pixel = new int[3];
		byte[] b = new byte[8];
		double input = 0;
		
		BufferedImage image = null;
		int width = inputs.get(0).getWidth();
		int height = inputs.get(0).getHeight();
		int size = inputs.size();
		int imgNr = -1;
		
		//Generiere Datei für Filterung
		FileOutputStream ausgabeVector = new FileOutputStream(directory + "vectorimg.in");
		// The slices are written one after another, each in row-major order, and the slice index
		// is i / (width*height). For example, with width 4 and height 3, i = 29 is in slice 2, and
		// 29 % 12 = 5 gives x = 1 and y = 1.
		for(int i=0; i<width*height*size; i++){
			int x = i%width;
			int y = (i%(width*height)-x)/width;
			// The next picture is fetched only when the slice index grows, not for every pixel.
			if(i/(width*height) > imgNr)
				image = inputs.get(i/(width*height)).getImage();
			imgNr = i/(width*height);
			pixel = image.getRaster().getPixel(x, y, pixel);
			// The type is tested for each slice, so grey and colour pictures may be mixed in one
			// list.
			if(image.getType() == BufferedImage.TYPE_BYTE_GRAY){
				input = (double)pixel[0];
			}else{
				switch(channel){
				case 0: input = (double)pixel[0]; break;
				case 1: input = (double)pixel[1]; break;
				case 2: input = (double)pixel[2]; break;
				default:input = (double)(pixel[0] + pixel[1] + pixel[2])/3.0; break;
				}
			}
			b = NLDFilter.double2byte(input/255.0);
			ausgabeVector.write(b);
		}
		ausgabeVector.close();
		
		//Fuehre Nanlandfilter aus
		if(smooth) options += "presmooth ";
		options += "binaryfile ";
		// size is added after width and height. This is the only difference from the 2D command.
		String rawcommand = options + "vectorimg.in " + width + " " + height + " " + size;
		result.sCommandLine = rawcommand;
		rawcommand = "\"" + program + "\" " + rawcommand;
		List<String> command = new ArrayList<String>();
		
		//Trenne die Kommandozeile an Leerzeichen ausserhalb von Anfuehrungszeichen
		boolean seperate = false;
		for(int i=0; i<rawcommand.length(); i++){
			if(rawcommand.charAt(i) == '\"')
				seperate = !seperate;
			else if(rawcommand.charAt(i) == ' ' && !seperate)
				rawcommand = rawcommand.substring(0, i) + "\n" + rawcommand.substring(i+1, rawcommand.length());
		}
		String[] fields = rawcommand.split("\n");
		fields[0] = fields[0].substring(1, fields[0].length()-1);
		for(int i=0;i<fields.length; i++)
			command.add(fields[i]);
	    ProcessBuilder pb = new ProcessBuilder(command);
	    pb.directory(new File(directory));
	    process.pFilterProcess = pb.start();
	    process.pFilterProcess.waitFor();
		
		//Lese Datei aus
		FileInputStream eingabeVector = new FileInputStream(directory + "filter.out");
		// imgNr starts again at -1, so the first pixel creates the first output image. Each time
		// the slice index grows, the finished image is appended and a new one is started. The last
		// image is appended after the loop, so exactly size pictures are added to outputs.
		imgNr = -1;
		for(int i=0; i<width*height*size; i++){
			int x = i%width;
			int y = (i%(width*height)-x)/width;
			double vector;
			if(i/(width*height) > imgNr){
				if(imgNr >= 0){
					if(!smooth)
						outputs.add(new Picture(image, "", true));
					else
						outputs.add(new Picture(image, "", true, false, ""));
				}
				image = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
			}
			imgNr = i/(width*height);
			eingabeVector.read(b);
			vector = NLDFilter.byte2double(b);
			pixel[0] = (int) Math.round(vector * 255.0);
			image.getRaster().setPixel(x, y, pixel);
		}
		if(!smooth)
			outputs.add(new Picture(image, "", true));
		else
			outputs.add(new Picture(image, "", true, false, ""));
		eingabeVector.close();
		
		//Ergebnis
		result.sCommunicationMedium = "Tempor\u00e4re Dateien";
		// Same MiB formula as in the 2D case. The file now holds width*height*size values.
		result.sSendDataSize = ((new File(directory + "vectorimg.in").length() * 100) / 1048576) / 100.0f + "";
		result.sReceivedDataSize = ((new File(directory + "filter.out").length() * 100) / 1048576) / 100.0f + "";
		result.sCommunicationFormat = "Bin\u00e4r";
		return result;
	}
	
	/**
	 * This is the ASCII form of filter3d_grey_file_binary: one line per value, the slices one
	 * after another, with the same size rule and the same output order.
	 */
	private static ResultFilter filter3d_grey_file_ascii(boolean smooth, FilterProcess process, int channel,
			String program, String directory, String options, LinkedList<Picture> inputs, LinkedList<Picture> outputs) throws Exception{
		ResultFilter result = new ResultFilter();
		int[] pixel = new int[3];
		double input = 0;
		
		BufferedImage image = null;
		int width = inputs.get(0).getWidth();
		int height = inputs.get(0).getHeight();
		int size = inputs.size();
		int imgNr = -1;
		
		//Generiere Datei für Filterung
		FileWriter ausgabeVector = new FileWriter(directory + "vectorimg.in");
		for(int i=0; i<width*height*size; i++){
			int x = i%width;
			int y = (i%(width*height)-x)/width;
			if(i/(width*height) > imgNr)
				image = inputs.get(i/(width*height)).getImage();
			imgNr = i/(width*height);
			pixel = image.getRaster().getPixel(x, y, pixel);
			if(image.getType() == BufferedImage.TYPE_BYTE_GRAY){
				input = (double)pixel[0];
			}else{
				switch(channel){
				case 0: input = (double)pixel[0]; break;
				case 1: input = (double)pixel[1]; break;
				case 2: input = (double)pixel[2]; break;
				default: input = (double)(pixel[0] + pixel[1] + pixel[2])/3.0; break;
				}
			}
			input = input / 255.0;
			ausgabeVector.write(input + "\n");
		}
		ausgabeVector.close();
		if(smooth) options += "presmooth ";
		options += "asciifile ";
		String rawcommand = options + "vectorimg.in " + width + " " + height + " " + size;
		result.sCommandLine = rawcommand;
		rawcommand = "\"" + program + "\" " + rawcommand;
		List<String> command = new ArrayList<String>();
		
		//Trenne die Kommandozeile an Leerzeichen ausserhalb von Anfuehrungszeichen
		boolean seperate = false;
		for(int i=0; i<rawcommand.length(); i++){
			if(rawcommand.charAt(i) == '\"')
				seperate = !seperate;
			else if(rawcommand.charAt(i) == ' ' && !seperate)
				rawcommand = rawcommand.substring(0, i) + "\n" + rawcommand.substring(i+1, rawcommand.length());
		}
		String[] fields = rawcommand.split("\n");
		fields[0] = fields[0].substring(1, fields[0].length()-1);
		for(int i=0;i<fields.length; i++)
			command.add(fields[i]);
	    ProcessBuilder pb = new ProcessBuilder(command);
	    pb.directory(new File(directory));
	    process.pFilterProcess = pb.start();
	    process.pFilterProcess.waitFor();
		
		//Lese Datei aus
		BufferedReader eingabeVector = new BufferedReader(new FileReader(directory + "filter.out"));
		String line;
		imgNr = -1;
		// Reading works as in the binary case: every width*height lines close one slice image.
		for(int i=0; i<width*height*size; i++){
			int x = i%width;
			int y = (i%(width*height)-x)/width;
			double vector;
			if(i/(width*height) > imgNr){
				if(imgNr >= 0){
					if(!smooth)
						outputs.add(new Picture(image, "", true));
					else
						outputs.add(new Picture(image, "", true, false, ""));
				}
				image = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
			}
			imgNr = i/(width*height);
			line = eingabeVector.readLine();
			vector = Double.parseDouble(line);
			pixel[0] = (int) Math.round(vector * 255.0);
			image.getRaster().setPixel(x, y, pixel);
		}
		if(!smooth)
			outputs.add(new Picture(image, "", true));
		else
			outputs.add(new Picture(image, "", true, false, ""));
		eingabeVector.close();
		
		//Ergebnis
		result.sCommunicationMedium = "Tempor\u00e4re Dateien";
		result.sSendDataSize = ((new File(directory + "vectorimg.in").length() * 100) / 1048576) / 100.0f + "";
		result.sReceivedDataSize = ((new File(directory + "filter.out").length() * 100) / 1048576) / 100.0f + "";
		result.sCommunicationFormat = "ASCII";
		return result;
	}
	
	/**
	 * Stream form of the grey volume filter. The layout is the same as in the file, sent over the
	 * pipes.
	 */
	private static ResultFilter filter3d_grey_stream_binary(boolean smooth, FilterProcess process, int channel,
			String program, String directory, String options, LinkedList<Picture> inputs, LinkedList<Picture> outputs) throws Exception{
		ResultFilter result = new ResultFilter();
		int[] pixel = new int[3];
		byte[] b = new byte[8];
		double input = 0;
		
		BufferedImage image = null;
		int width = inputs.get(0).getWidth();
		int height = inputs.get(0).getHeight();
		int size = inputs.size();
		int imgNr = -1;
		
		if(smooth) options += "presmooth ";
		options += "binarystdinout ";
		String rawcommand = options + width + " " + height + " " + size;
		result.sCommandLine = rawcommand;
		rawcommand = "\"" + program + "\" " + rawcommand;
		List<String> command = new ArrayList<String>();

		//Trenne die Kommandozeile an Leerzeichen ausserhalb von Anfuehrungszeichen
		boolean seperate = false;
		for(int i=0; i<rawcommand.length(); i++){
			if(rawcommand.charAt(i) == '\"')
				seperate = !seperate;
			else if(rawcommand.charAt(i) == ' ' && !seperate)
				rawcommand = rawcommand.substring(0, i) + "\n" + rawcommand.substring(i+1, rawcommand.length());
		}
		String[] fields = rawcommand.split("\n");
		fields[0] = fields[0].substring(1, fields[0].length()-1);
		for(int i=0;i<fields.length; i++)
			command.add(fields[i]);

	    ProcessBuilder pb = new ProcessBuilder(command);
	    process.pFilterProcess = pb.start();
	    DataInputStream inEB = new DataInputStream(new BufferedInputStream(process.pFilterProcess.getInputStream()));
	    BufferedOutputStream outEB = new BufferedOutputStream(process.pFilterProcess.getOutputStream());
		
		//Schreibe in Strom
		for(int i=0; i<width*height*size; i++){
			int x = i%width;
			int y = (i%(width*height)-x)/width;
			if(i/(width*height) > imgNr)
				image = inputs.get(i/(width*height)).getImage();
			imgNr = i/(width*height);
			pixel = image.getRaster().getPixel(x, y, pixel);
			if(image.getType() == BufferedImage.TYPE_BYTE_GRAY){
				input = (double)pixel[0];
			}else{
				switch(channel){
				case 0: input = (double)pixel[0]; break;
				case 1: input = (double)pixel[1]; break;
				case 2: input = (double)pixel[2]; break;
				default: input = (double)(pixel[0] + pixel[1] + pixel[2])/3.0; break;
				}
			}
			b = NLDFilter.double2byte(input / 255.0);
			outEB.write(b);
		}
		//Lese Strom aus
		outEB.flush();
		imgNr = -1;
		for(int i=0; i<width*height*size; i++){
			int x = i%width;
			int y = (i%(width*height)-x)/width;
			if(i/(width*height) > imgNr){
				if(imgNr >= 0){
					if(!smooth)
						outputs.add(new Picture(image, "", true));
					else
						outputs.add(new Picture(image, "", true, false, ""));
				}
				image = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
			}
			imgNr = i/(width*height);
			inEB.readFully(b);
			double vector = NLDFilter.byte2double(b);
			pixel[0] = (int) Math.round(vector * 255.0);
			image.getRaster().setPixel(x, y, pixel);
		}
		if(!smooth)
			outputs.add(new Picture(image, "", true));
		else
			outputs.add(new Picture(image, "", true, false, ""));
	    process.pFilterProcess.waitFor();
		
		//Ergebnis
		result.sCommunicationMedium = "Standard Ein-/Ausgabe (Hauptspeicher)";
		result.sCommunicationFormat = "Bin\u00e4r";
		// The division by 1048576 is an integer division and comes before the float division by 100,
		// so the result is truncated. For example, 256 x 256 with 10 slices gives 5,242,880 bytes,
		// 524,288,000 / 1,048,576 = 500, so "5.0".
		result.sSendDataSize = ((width*height*size*8L) * 100) / 1048576 / 100.0f + "";
		result.sReceivedDataSize = result.sSendDataSize;
		return result;
	}
	
	/**
	 * ASCII stream form of the grey volume filter. Values are sent and read line by line in slice
	 * order. The sizes stay at "-1".
	 */
	private static ResultFilter filter3d_grey_stream_ascii(boolean smooth, FilterProcess process, int channel,
			String program, String directory, String options, LinkedList<Picture> inputs, LinkedList<Picture> outputs) throws Exception{
		ResultFilter result = new ResultFilter();		
		int[] pixel = new int[3];
		double input = 0;
		
		BufferedImage image = null;
		int width = inputs.get(0).getWidth();
		int height = inputs.get(0).getHeight();
		int size = inputs.size();
		int imgNr = -1;
		
		if(smooth) options += "presmooth ";
		options += "asciistdinout ";
		String rawcommand = options + width + " " + height + " " + size;
		result.sCommandLine = rawcommand;
		rawcommand = "\"" + program + "\" " + rawcommand;
		List<String> command = new ArrayList<String>();
		
		//Trenne die Kommandozeile an Leerzeichen ausserhalb von Anfuehrungszeichen
		boolean seperate = false;
		for(int i=0; i<rawcommand.length(); i++){
			if(rawcommand.charAt(i) == '\"')
				seperate = !seperate;
			else if(rawcommand.charAt(i) == ' ' && !seperate)
				rawcommand = rawcommand.substring(0, i) + "\n" + rawcommand.substring(i+1, rawcommand.length());
		}
		String[] fields = rawcommand.split("\n");
		fields[0] = fields[0].substring(1, fields[0].length()-1);
		for(int i=0;i<fields.length; i++)
			command.add(fields[i]);
	    ProcessBuilder pb = new ProcessBuilder(command);
	    process.pFilterProcess = pb.start();
	    BufferedInputStream inEB = new BufferedInputStream(process.pFilterProcess.getInputStream());
	    BufferedOutputStream outEB = new BufferedOutputStream(process.pFilterProcess.getOutputStream());
		
		//Schreibe in Strom
		for(int i=0; i<width*height*size; i++){
			int x = i%width;
			int y = (i%(width*height)-x)/width;
			if(i/(width*height) > imgNr)
				image = inputs.get(i/(width*height)).getImage();
			imgNr = i/(width*height);
			pixel = image.getRaster().getPixel(x, y, pixel);
			if(image.getType() == BufferedImage.TYPE_BYTE_GRAY){
				input = (double)pixel[0];
			}else{
				switch(channel){
				case 0: input = (double)pixel[0]; break;
				case 1: input = (double)pixel[1]; break;
				case 2: input = (double)pixel[2]; break;
				default: input = (double)(pixel[0] + pixel[1] + pixel[2])/3.0; break;
				}
			}
			input = input / 255.0;
			String tmp = input + "\n";
			for(int j=0; j<tmp.length(); j++){
				outEB.write(tmp.charAt(j));
			}
		}
		
		//Lese Strom aus
		outEB.flush();
		imgNr = -1;
		for(int i=0; i<width*height*size; i++){
			int x = i%width;
			int y = (i%(width*height)-x)/width;
			if(i/(width*height) > imgNr){
				if(imgNr >= 0){
					if(!smooth)
						outputs.add(new Picture(image, "", true));
					else
						outputs.add(new Picture(image, "", true, false, ""));
				}
				image = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
			}
			imgNr = i/(width*height);
			String vector = "";
			int input2;
			do{
				input2 = inEB.read();
				if(input2 > 0){ vector += (char) input2; }
			}while(input2 != (int)'\n' && input2 != -1);
			input2 = (int) Math.round(Double.parseDouble(vector) * 255.0);
			pixel[0] = input2;
			image.getRaster().setPixel(x, y, pixel);
		}
		if(!smooth)
			outputs.add(new Picture(image, "", true));
		else
			outputs.add(new Picture(image, "", true, false, ""));
	    process.pFilterProcess.waitFor();
		
		//Ergebnis
		result.sCommunicationMedium = "Standard Ein-/Ausgabe (Hauptspeicher)";
		result.sCommunicationFormat = "ASCII";
		result.sSendDataSize = "-1";
		result.sReceivedDataSize = "-1";
		return result;
	}
	
	
	
	/**
	 * Same dispatch as filter_rgb, but for a list of pictures handled as slices.
	 */
	private static ResultFilter filter3d_rgb(boolean smooth, FilterProcess process, String program, 
			String directory, int binary, int file, String options, LinkedList<Picture> input,
			LinkedList<Picture> outputs) throws Exception{
		if(file == 0){
			if(binary == 0){
				return NLDFilter.filter3d_rgb_file_binary(smooth, process, program, directory, options, input, outputs);
			}else{
				return NLDFilter.filter3d_rgb_file_ascii(smooth, process, program, directory, options, input, outputs);
			}
		}else{
			if(binary == 0){
				return NLDFilter.filter3d_rgb_stream_binary(smooth, process, program, directory, options, input, outputs);
			}else{
				return NLDFilter.filter3d_rgb_stream_ascii(smooth, process, program, directory, options, input, outputs);
			}
		}
	}
	
	/**
	 * Colour volume through three files, one per channel. Only the first picture's type is tested
	 * against TYPE_BYTE_GRAY, and width and height also come from the first picture.
	 */
	private static ResultFilter filter3d_rgb_file_binary(boolean smooth, FilterProcess process,
			String program, String directory, String options, LinkedList<Picture> inputs, LinkedList<Picture> outputs) throws Exception{
		//Werte initialisieren
		if(inputs.get(0).getType() == BufferedImage.TYPE_BYTE_GRAY) throw new Exception("Ein Graubild kann nicht in Farbe gefiltert werden!");
		ResultFilter result = new ResultFilter();
		int[] pixel = new int[3];
		
		byte[] bR = new byte[8];
		byte[] bG = new byte[8];
		byte[] bB = new byte[8];
		
		BufferedImage image = null;
		int width = inputs.get(0).getWidth();
		int height = inputs.get(0).getHeight();
		int size = inputs.size();
		int imgNr = -1;

		//Generiere Datei für Filterung
		FileOutputStream ausgabeVectorR = new FileOutputStream(directory + "vectorimgR.in");
		FileOutputStream ausgabeVectorG = new FileOutputStream(directory + "vectorimgG.in");
		FileOutputStream ausgabeVectorB = new FileOutputStream(directory + "vectorimgB.in");
		// Each channel file gets the slices one after another, and each slice in row-major order.
		// The slice index is i / (width*height), as in the grey volume methods.
		for(int i=0; i<width*height*size; i++){
			int x = i%width;
			int y = (i%(width*height)-x)/width;
			if(i/(width*height) > imgNr)
				image = inputs.get(i/(width*height)).getImage();
			imgNr = i/(width*height);
			pixel = image.getRaster().getPixel(x, y, pixel);
			double rTmp = (double)pixel[0];
			double gTmp = (double)pixel[1];
			double bTmp = (double)pixel[2];
			rTmp = rTmp / 255.0;
			gTmp = gTmp / 255.0;
			bTmp = bTmp / 255.0;
			bR = NLDFilter.double2byte(rTmp);
			bG = NLDFilter.double2byte(gTmp);
			bB = NLDFilter.double2byte(bTmp);
			ausgabeVectorR.write(bR);
			ausgabeVectorG.write(bG);
			ausgabeVectorB.write(bB);
		}
		ausgabeVectorR.close();
		ausgabeVectorG.close();
		ausgabeVectorB.close();
		
		//Fuehre Nanlandfilter aus
		if(smooth) options += "presmooth ";
		options += "binaryfile ";
		// Three file names, then width, height and slice count, in this order.
		String rawcommand = options + "vectorimgR.in vectorimgG.in vectorimgB.in " + width + " " + height + " " + size;
		result.sCommandLine = rawcommand;
		rawcommand = "\"" + program + "\" " + rawcommand;
		List<String> command = new ArrayList<String>();
		
		//Trenne die Kommandozeile an Leerzeichen ausserhalb von Anfuehrungszeichen
		boolean seperate = false;
		for(int i=0; i<rawcommand.length(); i++){
			if(rawcommand.charAt(i) == '\"')
				seperate = !seperate;
			else if(rawcommand.charAt(i) == ' ' && !seperate)
				rawcommand = rawcommand.substring(0, i) + "\n" + rawcommand.substring(i+1, rawcommand.length());
		}
		String[] fields = rawcommand.split("\n");
		fields[0] = fields[0].substring(1, fields[0].length()-1);
		for(int i=0;i<fields.length; i++)
			command.add(fields[i]);
	    ProcessBuilder pb = new ProcessBuilder(command);
	    pb.directory(new File(directory));
	    process.pFilterProcess = pb.start();
	    process.pFilterProcess.waitFor();
		
		//Lese Datei aus
		FileInputStream eingabeVectorR = new FileInputStream(directory + "filterR.out");
		FileInputStream eingabeVectorG = new FileInputStream(directory + "filterG.out");
		FileInputStream eingabeVectorB = new FileInputStream(directory + "filterB.out");
		imgNr = -1;
		for(int i=0; i<width*height*size; i++){
			int x = i%width;
			int y = (i%(width*height)-x)/width;
			double vectorR, vectorG, vectorB;
			// A new TYPE_INT_RGB image is started whenever the slice index grows, and the finished
			// one is appended. The last one is appended after the loop.
			if(i/(width*height) > imgNr){
				if(imgNr >= 0){
					if(!smooth)
						outputs.add(new Picture(image, "", false));
					else
						outputs.add(new Picture(image, "", false, false, ""));
				}
				image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			}
			imgNr = i/(width*height);
			eingabeVectorR.read(bR);
			eingabeVectorG.read(bG);
			eingabeVectorB.read(bB);
			vectorR = NLDFilter.byte2double(bR);
			vectorG = NLDFilter.byte2double(bG);
			vectorB = NLDFilter.byte2double(bB);
			pixel[0] = (int) Math.round(vectorR * 255.0);
			pixel[1] = (int) Math.round(vectorG * 255.0);
			pixel[2] = (int) Math.round(vectorB * 255.0);
			image.getRaster().setPixel(x, y, pixel);
		}
		if(!smooth)
			outputs.add(new Picture(image, "", false));
		else
			outputs.add(new Picture(image, "", false, false, ""));
		eingabeVectorR.close();
		eingabeVectorG.close();
		eingabeVectorB.close();
		
		//Ergebnis
		result.sCommunicationMedium = "Tempor\u00e4re Dateien";
		// This is the sum of the three input files and the sum of the three result files, each in
		// truncated MiB.
		result.sSendDataSize =  ((((new File(directory + "vectorimgR.in").length() + new File(directory + "vectorimgG.in").length() + new File(directory + "vectorimgB.in").length()) * 100) / 1048576) / 100.0f) + "";
		result.sReceivedDataSize = ((((new File(directory + "filterR.out").length() + new File(directory + "filterG.out").length() + new File(directory + "filterB.out").length())* 100) / 1048576) / 100.0f) + "";
		result.sCommunicationFormat = "Bin\u00e4r";
		return result;
	}
	
	/**
	 * This is the ASCII form of filter3d_rgb_file_binary, with the same files, slice order and
	 * checks.
	 */
	private static ResultFilter filter3d_rgb_file_ascii(boolean smooth, FilterProcess process,
			String program, String directory, String options, LinkedList<Picture> inputs, LinkedList<Picture> outputs) throws Exception{
		//Werte initialisieren
		if(inputs.get(0).getType() == BufferedImage.TYPE_BYTE_GRAY) throw new Exception("Ein Graubild kann nicht in Farbe gefiltert werden!");
		ResultFilter result = new ResultFilter();
		int[] pixel = new int[3];
		
		BufferedImage image = null;
		int width = inputs.get(0).getWidth();
		int height = inputs.get(0).getHeight();
		int size = inputs.size();
		int imgNr = -1;
		
		//Generiere Datei für Filterung
		FileWriter ausgabeVectorR = new FileWriter(directory + "vectorimgR.in");
		FileWriter ausgabeVectorG = new FileWriter(directory + "vectorimgG.in");
		FileWriter ausgabeVectorB = new FileWriter(directory + "vectorimgB.in");
		for(int i=0; i<width*height*size; i++){
			int x = i%width;
			int y = (i%(width*height)-x)/width;
			if(i/(width*height) > imgNr)
				image = inputs.get(i/(width*height)).getImage();
			imgNr = i/(width*height);
			pixel = image.getRaster().getPixel(x, y, pixel);
			double rTmp = (double)pixel[0];
			double gTmp = (double)pixel[1];
			double bTmp = (double)pixel[2];
			rTmp = rTmp / 255.0;
			gTmp = gTmp / 255.0;
			bTmp = bTmp / 255.0;
			ausgabeVectorR.write(rTmp + "\n");
			ausgabeVectorG.write(gTmp + "\n");
			ausgabeVectorB.write(bTmp + "\n");
		}
		ausgabeVectorR.close();
		ausgabeVectorG.close();
		ausgabeVectorB.close();
		if(smooth) options += "presmooth ";
		options += "asciifile ";
		String rawcommand = options + "vectorimgR.in vectorimgG.in vectorimgB.in " + width + " " + height + " " + size;
		result.sCommandLine = rawcommand;
		rawcommand = "\"" + program + "\" " + rawcommand;
		List<String> command = new ArrayList<String>();
		
		//Trenne die Kommandozeile an Leerzeichen ausserhalb von Anfuehrungszeichen
		boolean seperate = false;
		for(int i=0; i<rawcommand.length(); i++){
			if(rawcommand.charAt(i) == '\"')
				seperate = !seperate;
			else if(rawcommand.charAt(i) == ' ' && !seperate)
				rawcommand = rawcommand.substring(0, i) + "\n" + rawcommand.substring(i+1, rawcommand.length());
		}
		String[] fields = rawcommand.split("\n");
		fields[0] = fields[0].substring(1, fields[0].length()-1);
		for(int i=0;i<fields.length; i++)
			command.add(fields[i]);
	    ProcessBuilder pb = new ProcessBuilder(command);
	    pb.directory(new File(directory));
	    process.pFilterProcess = pb.start();
	    process.pFilterProcess.waitFor();
		
		//Lese Datei aus
		BufferedReader eingabeVectorR = new BufferedReader(new FileReader(directory + "filterR.out"));
		BufferedReader eingabeVectorG = new BufferedReader(new FileReader(directory + "filterG.out"));
		BufferedReader eingabeVectorB = new BufferedReader(new FileReader(directory + "filterB.out"));
		String lineR, lineG, lineB;
		imgNr = -1;
		for(int i=0; i<width*height*size; i++){
			int x = i%width;
			int y = (i%(width*height)-x)/width;
			double vectorR, vectorG, vectorB;
			if(i/(width*height) > imgNr){
				if(imgNr >= 0){
					if(!smooth)
						outputs.add(new Picture(image, "", false));
					else
						outputs.add(new Picture(image, "", false, false, ""));
				}
				image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			}
			imgNr = i/(width*height);
			lineR = eingabeVectorR.readLine();
			lineG = eingabeVectorG.readLine();
			lineB = eingabeVectorB.readLine();
			vectorR = Double.parseDouble(lineR);
			vectorG = Double.parseDouble(lineG);
			vectorB = Double.parseDouble(lineB);
			pixel[0] = (int) Math.round(vectorR * 255.0);
			pixel[1] = (int) Math.round(vectorG * 255.0);
			pixel[2] = (int) Math.round(vectorB * 255.0);
			image.getRaster().setPixel(x, y, pixel);
		}
		if(!smooth)
			outputs.add(new Picture(image, "", false));
		else
			outputs.add(new Picture(image, "", false, false, ""));
		eingabeVectorR.close();
		eingabeVectorG.close();
		eingabeVectorB.close();
		
		//Ergebnis
		result.sCommunicationMedium = "Tempor\u00e4re Dateien";
		result.sSendDataSize =  ((((new File(directory + "vectorimgR.in").length() + new File(directory + "vectorimgG.in").length() + new File(directory + "vectorimgB.in").length()) * 100) / 1048576) / 100.0f) + "";
		result.sReceivedDataSize = ((((new File(directory + "filterR.out").length() + new File(directory + "filterG.out").length() + new File(directory + "filterB.out").length())* 100) / 1048576) / 100.0f) + "";
		result.sCommunicationFormat = "ASCII";
		return result;		
	}
	
	/**
	 * Colour volume over one pipe. All R values of all slices are sent first, then all G, then all
	 * B. Only the first picture is checked for TYPE_BYTE_GRAY.
	 */
	private static ResultFilter filter3d_rgb_stream_binary(boolean smooth, FilterProcess process,
			String program, String directory, String options, LinkedList<Picture> inputs, LinkedList<Picture> outputs) throws Exception{
		if(inputs.get(0).getType() == BufferedImage.TYPE_BYTE_GRAY) throw new Exception("Ein Graubild kann nicht in Farbe gefiltert werden!");
		ResultFilter result = new ResultFilter();		
		int[] pixel = new int[3];
		byte[] b = new byte[8];
		
		BufferedImage image = null;
		int width = inputs.get(0).getWidth();
		int height = inputs.get(0).getHeight();
		int size = inputs.size();
		int imgNr = -1;
		
		if(smooth) options += "presmooth ";
		options += "binarystdinout ";
		String rawcommand = options +  width + " " + height + " " + size;
		result.sCommandLine = rawcommand;
		rawcommand = "\"" + program + "\" " + rawcommand;
		List<String> command = new ArrayList<String>();
		
		//Trenne die Kommandozeile an Leerzeichen ausserhalb von Anfuehrungszeichen
		boolean seperate = false;
		for(int i=0; i<rawcommand.length(); i++){
			if(rawcommand.charAt(i) == '\"')
				seperate = !seperate;
			else if(rawcommand.charAt(i) == ' ' && !seperate)
				rawcommand = rawcommand.substring(0, i) + "\n" + rawcommand.substring(i+1, rawcommand.length());
		}
		String[] fields = rawcommand.split("\n");
		fields[0] = fields[0].substring(1, fields[0].length()-1);
		for(int i=0;i<fields.length; i++)
			command.add(fields[i]);
	    ProcessBuilder pb = new ProcessBuilder(command);
	    process.pFilterProcess = pb.start();
	    DataInputStream inEB = new DataInputStream(new BufferedInputStream(process.pFilterProcess.getInputStream()));
	    BufferedOutputStream outEB = new BufferedOutputStream(process.pFilterProcess.getOutputStream());
		
		//Schreibe in Strom
		imgNr = -1;
		// Each of the three passes starts again at slice 0 with imgNr = -1, so every pass fetches
		// the pictures in the same order.
		for(int i=0; i<width*height*size; i++){
			int x = i%width;
			int y = (i%(width*height)-x)/width;
			if(i/(width*height) > imgNr)
				image = inputs.get(i/(width*height)).getImage();
			imgNr = i/(width*height);
			pixel = image.getRaster().getPixel(x, y, pixel);
			b = NLDFilter.double2byte(pixel[0] / 255.0);
			outEB.write(b);
		}
		imgNr = -1;
		for(int i=0; i<width*height*size; i++){
			int x = i%width;
			int y = (i%(width*height)-x)/width;
			if(i/(width*height) > imgNr)
				image = inputs.get(i/(width*height)).getImage();
			imgNr = i/(width*height);
			pixel = image.getRaster().getPixel(x, y, pixel);
			b = NLDFilter.double2byte(pixel[1] / 255.0);
			outEB.write(b);
		}
		imgNr = -1;
		for(int i=0; i<width*height*size; i++){
			int x = i%width;
			int y = (i%(width*height)-x)/width;
			if(i/(width*height) > imgNr)
				image = inputs.get(i/(width*height)).getImage();
			imgNr = i/(width*height);
			pixel = image.getRaster().getPixel(x, y, pixel);
			b = NLDFilter.double2byte(pixel[2] / 255.0);
			outEB.write(b);
		}
		
		//Lese Strom aus
		outEB.flush();
		imgNr = -1;
		// The R pass creates one new image per slice and appends it to outputs, the last one after
		// the loop.
		for(int i=0; i<width*height*size; i++){
			int x = i%width;
			int y = (i%(width*height)-x)/width;
			if(i/(width*height) > imgNr){
				if(imgNr >= 0){
					if(!smooth)
						outputs.add(new Picture(image, "", false));
					else
						outputs.add(new Picture(image, "", false, false, ""));
				}
				image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			}
			imgNr = i/(width*height);
			inEB.readFully(b);
			double vector = NLDFilter.byte2double(b);
			pixel = image.getRaster().getPixel(x, y, pixel);
			pixel[0] = (int) Math.round(vector * 255.0);
			image.getRaster().setPixel(x, y, pixel);
		}
		if(!smooth)
			outputs.add(new Picture(image, "", false));
		else
			outputs.add(new Picture(image, "", false, false, ""));
		// The G and B passes write into the pictures the R pass appended and find them by index
		// from 0 in outputs. This relies on outputs being empty when the method starts, so that
		// index k is slice k. setImage stores the changed image before the next slice starts, and
		// once more after the loop for the last slice.
		imgNr = -1;
		for(int i=0; i<width*height*size; i++){
			int x = i%width;
			int y = (i%(width*height)-x)/width;
			if(i/(width*height) > imgNr){
				if(imgNr >= 0)
					outputs.get(imgNr).setImage(image);
				image = outputs.get(i/(width*height)).getImage();
			}
			imgNr = i/(width*height);
			inEB.readFully(b);
			double vector = NLDFilter.byte2double(b);
			pixel = image.getRaster().getPixel(x, y, pixel);
			pixel[1] = (int) Math.round(vector * 255.0);
			image.getRaster().setPixel(x, y, pixel);
		}
		outputs.get(imgNr).setImage(image);
		imgNr = -1;
		for(int i=0; i<width*height*size; i++){
			int x = i%width;
			int y = (i%(width*height)-x)/width;
			if(i/(width*height) > imgNr){
				if(imgNr >= 0)
					outputs.get(imgNr).setImage(image);
				image = outputs.get(i/(width*height)).getImage();
			}
			imgNr = i/(width*height);
			inEB.readFully(b);
			double vector = NLDFilter.byte2double(b);
			pixel = image.getRaster().getPixel(x, y, pixel);
			pixel[2] = (int) Math.round(vector * 255.0);
			image.getRaster().setPixel(x, y, pixel);
		}
		outputs.get(imgNr).setImage(image);
	    process.pFilterProcess.waitFor();
		
		//Ergebnis
		result.sCommunicationMedium = "Standard Ein-/Ausgabe (Hauptspeicher)";
		result.sCommunicationFormat = "Bin\u00e4r";
		// Three channels of eight bytes per value. For example, 128 x 128 with 8 slices gives
		// 3,145,728 bytes, 314,572,800 / 1,048,576 = 300, so "3.0".
		result.sSendDataSize = ((width*height*size*3*8L) * 100) / 1048576 / 100.0f + "";
		result.sReceivedDataSize = result.sSendDataSize;
		return result;
	}
	
	/**
	 * ASCII stream form of the colour volume filter. The planar order and the reuse of outputs by
	 * index are the same as in the binary version, and the sizes stay at "-1".
	 */
	private static ResultFilter filter3d_rgb_stream_ascii(boolean smooth, FilterProcess process,
			String program, String directory, String options, LinkedList<Picture> inputs, LinkedList<Picture> outputs) throws Exception{
		if(inputs.get(0).getType() == BufferedImage.TYPE_BYTE_GRAY) throw new Exception("Ein Graubild kann nicht in Farbe gefiltert werden!");
		ResultFilter result = new ResultFilter();		
		int[] pixel = new int[3];
		
		BufferedImage image = null;
		int width = inputs.get(0).getWidth();
		int height = inputs.get(0).getHeight();
		int size = inputs.size();
		int imgNr = -1;
		
		if(smooth) options += "presmooth ";
		options += "asciistdinout ";
		String rawcommand = options +  width + " " + height + " " + size;
		result.sCommandLine = rawcommand;
		rawcommand = "\"" + program + "\" " + rawcommand;
		List<String> command = new ArrayList<String>();
		
		//Trenne die Kommandozeile an Leerzeichen ausserhalb von Anfuehrungszeichen
		boolean seperate = false;
		for(int i=0; i<rawcommand.length(); i++){
			if(rawcommand.charAt(i) == '\"')
				seperate = !seperate;
			else if(rawcommand.charAt(i) == ' ' && !seperate)
				rawcommand = rawcommand.substring(0, i) + "\n" + rawcommand.substring(i+1, rawcommand.length());
		}
		String[] fields = rawcommand.split("\n");
		fields[0] = fields[0].substring(1, fields[0].length()-1);
		for(int i=0;i<fields.length; i++)
			command.add(fields[i]);
	    ProcessBuilder pb = new ProcessBuilder(command);
	    process.pFilterProcess = pb.start();
	    BufferedInputStream inEB = new BufferedInputStream(process.pFilterProcess.getInputStream());
	    BufferedOutputStream outEB = new BufferedOutputStream(process.pFilterProcess.getOutputStream());
		
		//Schreibe in Strom
		imgNr = -1;
		for(int i=0; i<width*height*size; i++){
			int x = i%width;
			int y = (i%(width*height)-x)/width;
			if(i/(width*height) > imgNr)
				image = inputs.get(i/(width*height)).getImage();
			imgNr = i/(width*height);
			pixel = image.getRaster().getPixel(x, y, pixel);
			double n = pixel[0] / 255.0;
			String tmp = n + "\n";
			for(int j=0; j<tmp.length(); j++){
				outEB.write(tmp.charAt(j));
			}
		}
		imgNr = -1;
		for(int i=0; i<width*height*size; i++){
			int x = i%width;
			int y = (i%(width*height)-x)/width;
			if(i/(width*height) > imgNr)
				image = inputs.get(i/(width*height)).getImage();
			imgNr = i/(width*height);
			pixel = image.getRaster().getPixel(x, y, pixel);
			double n = pixel[1] / 255.0;
			String tmp = n + "\n";
			for(int j=0; j<tmp.length(); j++){
				outEB.write(tmp.charAt(j));
			}
		}
		imgNr = -1;
		for(int i=0; i<width*height*size; i++){
			int x = i%width;
			int y = (i%(width*height)-x)/width;
			if(i/(width*height) > imgNr)
				image = inputs.get(i/(width*height)).getImage();
			imgNr = i/(width*height);
			pixel = image.getRaster().getPixel(x, y, pixel);
			double n = pixel[2] / 255.0;
			String tmp = n + "\n";
			for(int j=0; j<tmp.length(); j++){
				outEB.write(tmp.charAt(j));
			}
		}
		
		//Lese Strom aus
		outEB.flush();
		int i;
		String vector;
		int input2;
		i = 0;
		imgNr = -1;
		while(i < width*height*size){
			int x = i%width;
			int y = (i%(width*height)-x)/width;
			if(i/(width*height) > imgNr){
				if(imgNr >= 0){
					if(!smooth)
						outputs.add(new Picture(image, "", false));
					else
						outputs.add(new Picture(image, "", false, false, ""));
				}
				image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			}
			imgNr = i/(width*height);
			vector = "";
			do{
				input2 = inEB.read();
				if(input2 > 0){ vector = vector + ((char)input2); }
			}while(input2 != (int)'\n' && input2 != -1);
			// trim removes the newline kept by the read loop and any other surrounding whitespace
			// before parsing.
			vector = vector.trim();
			double vectorD = Double.parseDouble(vector);
			pixel = image.getRaster().getPixel(x, y, pixel);
			pixel[0] = (int) Math.round(vectorD * 255.0);
			image.getRaster().setPixel(x, y, pixel);
			
			i++;
		}
		if(!smooth)
			outputs.add(new Picture(image, "", false));
		else
			outputs.add(new Picture(image, "", false, false, ""));
		// The G and B passes find their images in outputs by slice index, as in the binary
		// version. This again relies on outputs starting empty.
		i = 0;
		imgNr = -1;
		while(i < width*height*size){
			int x = i%width;
			int y = (i%(width*height)-x)/width;
			if(i/(width*height) > imgNr){
				if(imgNr >= 0)
					outputs.get(imgNr).setImage(image);
				image = outputs.get(i/(width*height)).getImage();
			}
			imgNr = i/(width*height);
			vector = "";
			do{
				input2 = inEB.read();
				if(input2 > 0){ vector = vector + ((char)input2); }
			}while(input2 != (int)'\n' && input2 != -1);
			vector = vector.trim();
			double vectorD = Double.parseDouble(vector);
			pixel = image.getRaster().getPixel(x, y, pixel);
			pixel[1] = (int) Math.round(vectorD * 255.0);
			image.getRaster().setPixel(x, y, pixel);
			
			i++;
		}
		outputs.get(imgNr).setImage(image);
		i = 0;
		imgNr = -1;
		while(i < width*height*size){
			int x = i%width;
			int y = (i%(width*height)-x)/width;
			if(i/(width*height) > imgNr){
				if(imgNr >= 0)
					outputs.get(imgNr).setImage(image);
				image = outputs.get(i/(width*height)).getImage();
			}
			imgNr = i/(width*height);
			vector = "";
			do{
				input2 = inEB.read();
				if(input2 > 0){ vector = vector + ((char)input2); }
			}while(input2 != (int)'\n' && input2 != -1);
			vector = vector.trim();
			double vectorD = Double.parseDouble(vector);
			pixel = image.getRaster().getPixel(x, y, pixel);
			pixel[2] = (int) Math.round(vectorD * 255.0);
			image.getRaster().setPixel(x, y, pixel);
			
			i++;
		}
		outputs.get(imgNr).setImage(image);
	    process.pFilterProcess.waitFor();
		
		//Ergebnis
		result.sCommunicationMedium = "Standard Ein-/Ausgabe (Hauptspeicher)";
		result.sCommunicationFormat = "ASCII";
		//Datenmengen noch einbauen
		result.sSendDataSize = "-1";
		result.sReceivedDataSize = "-1";
		return result;
	}
}
