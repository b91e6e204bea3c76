#!/usr/bin/env bash
# Puts the host together (Eclipse 4.26 from Debian, a few bundles from Maven Central) in .platform,
# then: test (build and run the tests inside the workbench), start (the workbench with the plug-ins),
# discovery (GroupMuliServer's main on its own).
set -e
cd "$(dirname "$0")"
P=$PWD/.platform/plugins
platform() {
	[ -f .platform/ready ] && return
	apt-get update -q && apt-get install -y -q maven xvfb iproute2 junit4 libhamcrest-java libequinox-http-servlet-java \
		libeclipse-ui-ide-application-java libeclipse-ui-navigator-resources-java libequinox-event-java \
		libequinox-http-registry-java libequinox-launcher-java libjetty9-java libservlet-api-java \
		libeclipse-emf-ecore-change-java libbatik-java libcommons-jxpath-java libicu4j-java libjna-java \
		libjna-platform-java libxml-commons-external-java libatinject-jsr330-api-java \
		libgeronimo-annotation-1.3-spec-java libxz-java
	mkdir -p $P
	for j in atinject-jsr330-api-1.0 geronimo-annotation-1.3-spec xml-apis-ext-1.4.01 batik-css batik-util batik-i18n \
		batik-gui-util commons-jxpath eclipse-emf-ecore-change-2.14.0 icu4j-60.2 jna-5.13.0 jna-platform-5.13.0 xz-1.9 \
		servlet-api-4.0.1 jetty9-{server,http,io,util,util-ajax,servlet,security,jmx} hamcrest-2.2; do
		cp /usr/share/java/$j.jar $P/
	done
	# Debian's junit4 manifest has a continuation line with two leading spaces, which Tycho rejects.
	python3 -c 'import zipfile,sys; s=zipfile.ZipFile(sys.argv[1]); d=zipfile.ZipFile(sys.argv[2],"w")
for i in s.infolist(): b=s.read(i); d.writestr(i, b.replace(b"\n  ", b"\n ") if i.filename=="META-INF/MANIFEST.MF" else b)
d.close()' /usr/share/java/junit4.jar $P/junit4.jar
	O=org.osgi:org.osgi.service E=org.eclipse.platform:org.eclipse
	for a in org.apache.felix:org.apache.felix.scr:2.2.4 org.osgi:org.osgi.util.promise:1.2.0 \
		org.osgi:org.osgi.util.function:1.2.0 $O.prefs:1.1.2 $O.cm:1.6.1 $O.component:1.5.1 $O.device:1.1.1 \
		$O.event:1.4.1 $O.metatype:1.4.1 $O.provisioning:1.2.0 $O.upnp:1.2.1 $O.useradmin:1.1.1 $O.wireadmin:1.0.2 \
		org.bouncycastle:bcprov-jdk18on:1.72 org.bouncycastle:bcpg-jdk18on:1.72 $E.swt:3.122.0 \
		$E.swt.gtk.linux.$(uname -m | sed s/arm64/aarch64/):3.122.0 $E.equinox.http.jetty:3.7.600 \
		commons-lang:commons-lang:2.6 com.h2database:h2:2.2.224; do
		mvn -q -B dependency:copy -Dartifact=$a -DoutputDirectory=$P
	done
	touch .platform/ready
}
platform
