/*
 * Stand-in for the Eclipse workspace, which needs the running platform: an IProject over a folder
 * of this machine, with only the resource calls this project makes. Any other call throws
 * UnsupportedOperationException.
 */
package workspace;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;

public class FolderWorkspace implements InvocationHandler {

	private final File file;

	private FolderWorkspace(File file) {
		this.file = file;
	}

	public static IProject getProject(File folder) {
		return create(IProject.class, folder);
	}

	private static <T> T create(Class<T> type, File file) {
		return type.cast(Proxy.newProxyInstance(FolderWorkspace.class.getClassLoader(), new Class<?>[] { type }, new FolderWorkspace(file)));
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		try {
			switch (method.getName()) {
			case "getFolder":
				return create(IFolder.class, new File(file, args[0].toString()));
			case "getFile":
				return create(IFile.class, new File(file, args[0].toString()));
			case "exists":
				return file.exists();
			case "create":
				if (args[0] instanceof InputStream) {
					Files.copy((InputStream) args[0], file.toPath());
				} else {
					// Creates any missing parents and accepts a folder that already exists,
					// whereas Eclipse's IFolder.create fails in both cases.
					Files.createDirectories(file.toPath());
				}
				return null;
			case "delete":
				Files.deleteIfExists(file.toPath());
				return null;
			case "getContents":
				return new FileInputStream(file);
			case "equals":
				// Equality here is proxy identity, so two lookups of the same path differ; Eclipse
				// resources are equal when their type and full path match.
				return proxy == args[0];
			case "hashCode":
				return System.identityHashCode(proxy);
			case "toString":
				return file.toString();
			default:
				throw new UnsupportedOperationException(method.getName());
			}
		} catch (IOException e) {
			throw new CoreException(Status.error(e.toString(), e));
		}
	}

}
