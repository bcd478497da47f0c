// Stand-in for the verifier's Tester: the project packs it into its own HW2Verifier.jar.
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the verifier's Tester.
 * Grades the classes of the .java files in the working directory (other than its own),
 * or only the class named by its argument, by loading each one,
 * and writes a line for each and the score to GradeLog.txt.
 */
public class Tester {

	public static void main(String[] args) throws IOException {
		// The classes to grade: the one named by the argument, or those of every other .java file.
		List<String> names = new ArrayList<String>();
		if(args.length > 0 && !args[0].isEmpty())
			names.add(args[0]);
		else
			try(DirectoryStream<Path> javaFiles = Files.newDirectoryStream(Paths.get("."), "*.java")){
				for(Path file: javaFiles){
					String name = file.getFileName().toString().replaceFirst("\\.java$", "");
					if(!name.equals("Tester"))
						names.add(name);
				}
			}
		Collections.sort(names);
		
		int passed = 0;
		try(PrintWriter gradeLog = new PrintWriter(Files.newBufferedWriter(Paths.get("GradeLog.txt")))){
			for(String name: names){
				try{
					Class.forName(name);
					gradeLog.println("PASS " + name);
					passed++;
				} catch(ClassNotFoundException | LinkageError e){
					// An initializer's exception arrives as the cause of the error.
					Throwable reason = (e.getCause() == null) ? e : e.getCause();
					String failure = "FAIL " + name + ": " + reason;
					gradeLog.println(failure);
					System.err.println(failure);
				}
			}
			gradeLog.println("Score: " + passed + "/" + names.size());
		}
	}
}
