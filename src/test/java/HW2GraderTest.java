/*
 * Exercises the grader end to end by running it as a separate java process inside a fresh
 * temporary folder, then checking its combined console output and the files left behind. setUp
 * runs before each test, copying the built verifier jar from target and writing two trivial
 * classes into sub, so every grade call sees that layout. The list helper returns sorted names, so
 * assertions can demand exact folder contents, including which logs survive.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the built HW2Grader as its users do: a child java process whose working folder
 * holds the stand-in HW2Verifier.jar and a submission folder "sub" of two classes.
 */
public class HW2GraderTest {

	/**
	 * JUnit supplies a new empty folder for each test, so nothing written by one test reaches the
	 * next.
	 */
	@TempDir
	Path work;
	Path sub;

	@BeforeEach
	void setUp() throws IOException {
		// Files.copy throws if the jar has not been built into target, failing setup before any
		// test runs.
		Files.copy(Paths.get("target", "HW2Verifier.jar"), work.resolve("HW2Verifier.jar"));
		sub = Files.createDirectory(work.resolve("sub"));
		write(sub, "A", "public class A {}");
		write(sub, "B", "public class B {}");
	}

	@Test
	void gradesEveryClassAndLeavesOnlyOriginalsAndTxt() throws Exception {
		String printed = grade("sub");
		assertTrue(printed.contains("PASS A\nPASS B\nScore: 2/2"), printed);
		assertEquals(Arrays.asList("A.java", "B.java", "GradeLog.txt"), list(sub));
		// Each error log is removed when empty.
		assertEquals(Arrays.asList("HW2Verifier.jar", "sub"), list(work));
	}

	@Test
	void testArgumentReachesTester() throws Exception {
		String printed = grade("sub", "B");
		assertTrue(printed.contains("PASS B\nScore: 1/1"), printed);
		assertFalse(printed.contains("PASS A"), printed);
	}

	@Test
	void buildErrorsAreLoggedAndFolderIsReset() throws Exception {
		write(sub, "C", "public class C { int x = ; }");
		String printed = grade("sub");
		assertTrue(Files.readString(work.resolve("Build Errors.log")).contains("C.java:1: error"));
		// The missing GradeLog.txt prints its stack trace instead of a grade.
		assertTrue(printed.contains("NoSuchFileException"), printed);
		assertFalse(printed.contains("Score"), printed);
		assertEquals(Arrays.asList("A.java", "B.java", "C.java"), list(sub));
	}

	@Test
	void missingVerifierIsLoggedAndFolderIsReset() throws Exception {
		Files.delete(work.resolve("HW2Verifier.jar"));
		grade("sub");
		assertTrue(Files.readString(work.resolve("Extract Errors.log")).contains("HW2Verifier.jar"));
		assertEquals(Arrays.asList("A.java", "B.java"), list(sub));
	}

	@Test
	void logsInTheGradedWorkingFolderAreKeptOnlyWithL() throws Exception {
		write(work, "C", "public class C { int x = ; }");
		grade();
		assertEquals(Arrays.asList("C.java", "HW2Verifier.jar", "sub"), list(work));
		// The empty second argument names no class, which Tester treats as grading every file.
		grade(".", "", "-l");
		assertEquals(Arrays.asList("Build Errors.log", "C.java", "Grader Errors.log", "HW2Verifier.jar", "sub"), list(work));
	}

	static void write(Path dir, String className, String source) throws IOException {
		Files.writeString(dir.resolve(className + ".java"), source);
	}

	static List<String> list(Path dir) throws IOException {
		try(Stream<Path> entries = Files.list(dir)){
			return entries.map((p) -> p.getFileName().toString()).sorted().collect(Collectors.toList());
		}
	}

	// Runs HW2Grader from the working folder and returns what it printed on stdout and stderr.
	String grade(String... args) throws Exception {
		// The classpath is made absolute because the child starts in the temporary folder, where a
		// relative target path would not resolve.
		List<String> command = new ArrayList<String>(Arrays.asList("java", "-cp", Paths.get("target", "classes").toAbsolutePath().toString(), "HW2Grader"));
		command.addAll(Arrays.asList(args));
		Process grader = new ProcessBuilder(command).directory(work.toFile()).redirectErrorStream(true).start();
		// All output is read before waitFor so a full pipe cannot stall the child while the test
		// waits.
		String printed = new String(grader.getInputStream().readAllBytes());
		grader.waitFor();
		return printed;
	}
}
