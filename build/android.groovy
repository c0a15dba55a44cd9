// Build step run by gmavenplus in generate-sources (see pom.xml):
// 1. unpacks every AAR dependency and puts its classes.jar on the classpath in its place;
// 2. copies each AAR's res/ with the rewrites Android 10's aapt needs (DESIGN.md, "The build");
// 3. compiles src/main/res with the libraries' res into one resources APK, writing R.java for
//    the app's R packages and every library package;
// 4. writes com/android/tools/test_config.properties for Robolectric.
import java.util.zip.ZipFile

def target = new File(project.build.directory)
def aarRoot = new File(target, 'aar')
def resRoot = new File(target, 'aar-res')
def rDir = new File(target, 'generated-sources/r')
def jarHandler = session.container.lookup(org.apache.maven.artifact.handler.manager.ArtifactHandlerManager).getArtifactHandler('jar')

def unzip = { File zip, File dest ->
    new ZipFile(zip).withCloseable { z ->
        z.entries().each { e ->
            def out = new File(dest, e.name)
            if (e.isDirectory()) { out.mkdirs(); return }
            out.parentFile.mkdirs()
            out.withOutputStream { o -> z.getInputStream(e).withCloseable { o << it } }
        }
    }
}

// Rewrites one library res folder into a copy that aapt 1 (framework API 29) compiles.
def rewriteRes = { File src, File dest, Map macros ->
    src.eachDir { dir ->
        def m = (dir.name =~ /-v(\d+)/)
        if (m.find() && (m.group(1) as int) >= 30) return
        def outDir = new File(dest, dir.name)
        outDir.mkdirs()
        dir.eachFile { f ->
            def out = new File(outDir, f.name)
            if (!f.name.endsWith('.xml')) { out.bytes = f.bytes; return }
            def t = f.getText('UTF-8')
            t = t.replaceAll(/<macro name="[^"]*">[^<]*<\/macro>\s*/, '')
            macros.each { k, v -> t = t.replace("@macro/$k", v) }
            t = t.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
            t = t.replaceAll(/<attr name="android:lStar"\s*\/>/, '<attr format="float" name="android_lStar"/>')
            t = t.replaceAll(/\s+android:lStar="[^"]*"/, '')
            t = t.replaceAll(/<dimen name="([^"]+)">([-\d.]+%)<\/dimen>/, '<item type="dimen" format="fraction" name="$1">$2</item>')
            if (dir.name.startsWith('layout')) t = t.replace('"@id/', '"@+id/')
            // android: attributes redeclared inside a declare-styleable must not carry a format.
            t = t.replaceAll(/(<attr name="android:[^"]+")\s+format="[^"]*"/, '$1')
            t = t.replaceAll(/<attr format="[^"]*" (name="android:[^"]+")/, '<attr $1')
            out.setText(t, 'UTF-8')
        }
    }
}

def libRes = []
def libPackages = [] as LinkedHashSet
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def dir = new File(aarRoot, "${a.groupId}-${a.artifactId}-${a.version}")
    if (!dir.exists()) unzip(a.file, dir)
    def pkg = (new File(dir, 'AndroidManifest.xml').text =~ /package="([^"]+)"/)
    if (pkg.find()) libPackages << pkg.group(1)
    def res = new File(dir, 'res')
    if (res.exists()) {
        def copy = new File(resRoot, dir.name)
        if (!copy.exists()) {
            def macros = [:]
            res.eachFileRecurse { f ->
                if (f.name.endsWith('.xml')) (f.text =~ /<macro name="([^"]+)">([^<]*)<\/macro>/).each { macros[it[1]] = it[2] }
            }
            rewriteRes(res, copy, macros)
        }
        if (copy.exists()) libRes << copy
    }
    def classes = new File(dir, 'classes.jar')
    a.file = classes
    a.artifactHandler = jarHandler
}

def appRes = new File(project.basedir, 'src/main/res')
def assets = new File(project.basedir, 'src/main/assets')
def manifest = new File(project.basedir, 'src/main/AndroidManifest.xml')
def apk = new File(target, 'resources.ap_')
rDir.mkdirs()
def appPackages = project.properties['app.packages'].split(':') as List
def cmd = [project.properties['aapt'], 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', manifest.path, '-I', project.properties['framework.res'], '-F', apk.path, '-J', rDir.path,
           '--extra-packages', ((appPackages.drop(1) + libPackages) as LinkedHashSet).join(':')]
if (appRes.exists()) cmd += ['-S', appRes.path]
libRes.each { cmd += ['-S', it.path] }
if (assets.exists()) cmd += ['-A', assets.path]
def proc = cmd.execute()
def err = new StringBuffer()
proc.consumeProcessErrorStream(err)
proc.inputStream.text
if (proc.waitFor() != 0) throw new RuntimeException("aapt failed:\n" + err)

// The first commit's sources join the build as they compile: `build.excludes` in pom.xml lists
// those that do not yet; the rest are linked into one source root for kotlinc and javac.
def javaRoot = new File(project.basedir, 'src/main/java').toPath()
def selected = new File(target, 'selected-sources')
selected.deleteDir()
def matchers = project.properties['build.excludes'].split(/\s+/).findAll { it }.collect {
    java.nio.file.FileSystems.default.getPathMatcher('glob:' + it)
}
javaRoot.toFile().eachFileRecurse(groovy.io.FileType.FILES) { f ->
    def rel = javaRoot.relativize(f.toPath())
    if (!matchers.any { it.matches(rel) }) {
        def link = selected.toPath().resolve(rel.toString())
        link.parent.toFile().mkdirs()
        java.nio.file.Files.createSymbolicLink(link, f.toPath())
    }
}
project.compileSourceRoots.clear()
project.addCompileSourceRoot(selected.path)
project.addCompileSourceRoot(new File(project.basedir, 'stubs').path)

// R classes of every package are compiled here, once, so that kotlinc and javac read classes.
def rOut = new File(project.build.outputDirectory)
rOut.mkdirs()
def rFiles = []
rDir.eachFileRecurse(groovy.io.FileType.FILES) { rFiles << it.path }
def javac = javax.tools.ToolProvider.systemJavaCompiler
if (javac.run(null, null, null, (['-nowarn', '-d', rOut.path] + rFiles) as String[]) != 0)
    throw new RuntimeException('compiling R failed')

def config = new File(project.build.testOutputDirectory, 'com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = """android_resource_apk=${apk.path}
android_merged_manifest=${manifest.path}
android_merged_assets=${assets.path}
android_custom_package=${appPackages[0]}
"""
