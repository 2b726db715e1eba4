package org.lorleto.util.reflect;

import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.zip.ZipException;

public class JarUtils
{
	
	/**
	 * Opens a jar file get the version and build info.
	 * @param filePath  The file to open.
	 * @return Version and build info.
	 * @throws Exception if <pre>filePath</pre> cannot be read.
	 */
	public static String getJarInfo(String filePath) throws Exception
	{
		// Starts as null so the finally closes only a file that was actually opened.
		JarFile jf = null;
		try
		{
			// A file that cannot be read as a zip yields its error message in the result. Other
			// I/O errors propagate to the caller.
			jf = new JarFile(filePath);
			return filePath + ": " + getManifestInfo(jf.getManifest());
		}
		catch(ZipException exc)
		{
			// Probably not a jar file
			return filePath + ": " + exc.getMessage();
		}
		finally
		{
			if( jf != null ) jf.close();
		}
		
	}
	
	private static String getManifestInfo(Manifest manifest)
	{
		StringBuilder sb = new StringBuilder();
		
		if( manifest == null ) return "No manifest";
		
		Attributes mainAttributes = manifest.getMainAttributes();
		if( mainAttributes == null ) return "none";
		
		// Output is "title | spec version | impl version | Generated-On"; a missing attribute
		// appears as "null".
		sb.append(mainAttributes.get(Attributes.Name.SPECIFICATION_TITLE));
		sb.append(" | ");
		sb.append(mainAttributes.get(Attributes.Name.SPECIFICATION_VERSION));
		sb.append(" | ");
		sb.append(mainAttributes.get(Attributes.Name.IMPLEMENTATION_VERSION));
		sb.append(" | ");
		sb.append(mainAttributes.get(new Attributes.Name("Generated-On")));
		
		return sb.toString();
	}
	
}
