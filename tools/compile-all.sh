#!/usr/bin/env bash
# Compiles every file of src/main/java and stubs/, whatever build/waiting.txt holds, and counts the errors:
# kotlinc first (Java sources as references), then javac (with what kotlinc made and the last normal build's classes).
# Usage: bash tools/compile-all.sh [OUTDIR]   (default: a new app/target/compile-all/run-N, printed at the end;
#        app/target/compile-all/latest points at the last finished run)
# OUTDIR gets kotlinc.txt, javac.txt (paths point at the files in the checkout), counts.txt (errors per package),
# kotlinc-files.txt and javac-files.txt (errors per file). Several runs may go at once (at most 3 compile together).
set -u
cd "$(dirname "$0")/.."
root=$PWD
mkdir -p app/target/compile-all
out=$(realpath -m "${1:-$(mktemp -d -p app/target/compile-all run-XXXX)}")
mkdir -p app/target/locks
# the classpath and R.java, from Maven (once, or when a pom or res changed)
(
  flock 9
  if [ ! -s app/target/classpath-all.txt ] || [ -n "$(find pom.xml app/pom.xml android-libs/pom.xml src/main/res src/main/AndroidManifest.xml -newer app/target/classpath-all.txt 2>/dev/null | head -1)" ]; then
    # a res/ that aapt refuses keeps the last R.java
    if mvn -q -B -Pall compile >&2; then
      rm -rf app/target/r-all && cp -r app/target/generated-sources/r app/target/r-all
    elif [ ! -s app/target/classpath-all.txt ]; then exit 1
    else touch app/target/classpath-all.txt; echo "compile-all: mvn failed (aapt?), the last R.java is used" >&2
    fi
  fi
) 9>app/target/locks/maven || exit 1
rm -rf "$out" && mkdir -p "$out/kotlin" "$out/java" "$out/src"
cp=$(cat app/target/classpath-all.txt)
parcelize=-Xplugin=$(tr ':' '\n' <<<"$cp" | grep /kotlin-parcelize-compiler- | head -1)
# every source file, mirrored by symlinks (stubs/ and src/main/java share one tree)
for base in src/main/java stubs; do
  [ -d "$base" ] || continue
  (cd "$base" && find . \( -name '*.java' -o -name '*.kt' \) -print) | while read -r f; do
    mkdir -p "$out/src/$(dirname "$f")" && ln -sf "$root/$base/${f#./}" "$out/src/$f"
  done
done
rgen=app/target/r-all
find "$out/src" -name '*.kt' > "$out/kt-files.txt"
find "$out/src" "$rgen" -name '*.java' > "$out/java-files.txt"
slot=""
while [ -z "$slot" ]; do
  for i in 1 2 3; do
    exec {fd}>app/target/locks/slot$i
    if flock -n $fd; then slot=$i; break; fi
    exec {fd}>&-
  done
  [ -n "$slot" ] || sleep 5
done
if [ -s "$out/kt-files.txt" ]; then
  java -Xmx5g -cp "$cp" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler "$parcelize" -nowarn -no-stdlib -no-reflect -jvm-target 17 \
    -cp "$cp" -d "$out/kotlin" "$out/src" "$rgen" > "$out/kotlinc.raw" 2>&1
  # kotlinc writes nothing when any file fails: compile again without the failing files (a few rounds), so that
  # javac sees the Kotlin classes that do compile
  cp "$out/kotlinc.raw" "$out/kotlinc.round"
  : > "$out/kt-excluded.txt"
  for round in 1 2 3 4 5 6 7 8 9 10 11 12; do
    grep -oE '^(e: )?(file://)?[^ :]+\.kt' "$out/kotlinc.round" | sed -E 's#^(e: )?(file://)?##; s#^.*/k?src/##' \
      | sort -u > "$out/kt-failing.txt"
    [ -s "$out/kt-failing.txt" ] || break
    cat "$out/kt-failing.txt" >> "$out/kt-excluded.txt"
    rm -rf "$out/ksrc" && cp -rs "$out/src" "$out/ksrc"
    while read -r f; do rm -f "$out/ksrc/$f"; done < "$out/kt-excluded.txt"
    rm -rf "$out/kotlin" && mkdir -p "$out/kotlin"
    java -Xmx5g -cp "$cp" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler "$parcelize" -nowarn -no-stdlib -no-reflect -jvm-target 17 \
      -cp "$cp" -d "$out/kotlin" "$out/ksrc" "$rgen" > "$out/kotlinc.round" 2>&1
  done
  rm -rf "$out/ksrc"
fi
javac -J-Xmx5g -nowarn -encoding UTF-8 -Xmaxerrs 200000 -XDshould-stop.ifError=FLOW -proc:none -implicit:none -d "$out/java" \
  -sourcepath "$out/src:$rgen" -cp "$out/kotlin:app/target/classes:$cp" \
  @"$out/java-files.txt" > "$out/javac.raw" 2>&1
exec {fd}>&-
# print the checkout's paths (a stub shows as stubs/..., the rest as src/main/java/...)
python3 - "$out" "$root" <<'EOF'
import collections, os, re, sys
out, root = sys.argv[1], sys.argv[2]
src = os.path.join(out, 'src') + '/'
def real(p):
    p = os.path.join(root, p.replace('file://', ''))
    if p.startswith(src):
        return os.path.relpath(os.path.realpath(p), root)
    return p
counts, files = collections.Counter(), {}
for name, pat in (('kotlinc', r'^(?:e: )?(?:file://)?(\S+?\.(?:kt|java)):\d+:\d+:? (?:error: )?'),
                  ('javac', r'^(\S+\.java):\d+: error')):
    raw = os.path.join(out, name + '.raw')
    if not os.path.exists(raw):
        continue
    with open(os.path.join(out, name + '.txt'), 'w') as w:
        for line in open(raw, errors='replace'):
            m = re.search(pat, line)
            if m:
                f = real(m.group(1))
                line = line.replace(m.group(1), f, 1)
                counts[(name, os.path.dirname(f))] += 1
                files.setdefault(name, collections.Counter())[f] += 1
            else:
                line = line.replace(src, '')
            w.write(line)
with open(os.path.join(out, 'counts.txt'), 'w') as w:
    for name in ('kotlinc', 'javac'):
        total = sum(v for (n, _), v in counts.items() if n == name)
        w.write('%s: %d errors in %d files\n' % (name, total, len(files.get(name, {}))))
        for (n, pkg), v in sorted(counts.items(), key=lambda kv: -kv[1]):
            if n == name:
                w.write('  %6d  %s\n' % (v, pkg))
for name in ('kotlinc', 'javac'):
    with open(os.path.join(out, name + '-files.txt'), 'w') as w:
        for f, v in files.get(name, collections.Counter()).most_common():
            w.write('%d\t%s\n' % (v, f))
print(open(os.path.join(out, 'counts.txt')).read()[:3000])
EOF
ln -sfn "$out" app/target/compile-all/latest
echo "results in $out"
