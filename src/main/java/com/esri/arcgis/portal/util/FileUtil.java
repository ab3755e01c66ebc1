package com.esri.arcgis.portal.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * File and directory helpers.
 */
public class FileUtil {

  private FileUtil() {
  }

  /**
   * Opens a resource beside the given class, else the file of that path; null when neither exists.
   */
  public static InputStream getFileResourceAsStream(Class<?> clazz, String fileName) throws IOException {
    InputStream in = clazz.getResourceAsStream(fileName);
    if (in == null && Files.isRegularFile(Paths.get(fileName))) {
      in = Files.newInputStream(Paths.get(fileName));
    }
    return in;
  }

  public static boolean canWrite(String path) {
    return Files.isWritable(Paths.get(path));
  }

  /**
   * Copies a directory tree. With overwrite, files that exist in the destination are replaced.
   */
  public static void copyDir(String source, String destination, boolean overwrite) throws IOException {
    copyDir(Paths.get(source), Paths.get(destination), overwrite);
  }

  /**
   * Copies a directory tree whose source may be on another file system, such as a jar's.
   */
  public static void copyDir(Path src, Path dst, boolean overwrite) throws IOException {
    try (Stream<Path> paths = Files.walk(src)) {
      for (Path from : (Iterable<Path>) paths::iterator) {
        Path to = dst.resolve(src.relativize(from).toString());
        if (Files.isDirectory(from, LinkOption.NOFOLLOW_LINKS)) {
          Files.createDirectories(to);
        } else if (overwrite || !Files.exists(to)) {
          Files.copy(from, to, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES,
              LinkOption.NOFOLLOW_LINKS);
        }
      }
    }
  }

  /**
   * Deletes a directory tree; returns whether it is gone.
   */
  public static boolean deleteDir(String path) throws IOException {
    Path dir = Paths.get(path);
    if (Files.exists(dir, LinkOption.NOFOLLOW_LINKS)) {
      try (Stream<Path> paths = Files.walk(dir)) {
        for (Path p : (Iterable<Path>) paths.sorted(Comparator.reverseOrder())::iterator) {
          Files.delete(p);
        }
      }
    }
    return !Files.exists(dir, LinkOption.NOFOLLOW_LINKS);
  }

  public static void copyFile(String source, String destination, boolean overwrite) throws IOException {
    Path dst = Paths.get(destination);
    if (!overwrite && Files.exists(dst)) {
      return;
    }
    Files.createDirectories(dst.toAbsolutePath().getParent());
    Files.copy(Paths.get(source), dst, StandardCopyOption.REPLACE_EXISTING);
  }

  public static void writeStringToFile(String fileName, String content, boolean overwrite) throws IOException {
    File file = new File(fileName);
    if (!overwrite && file.exists()) {
      return;
    }
    Files.createDirectories(file.toPath().toAbsolutePath().getParent());
    Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
  }
}
