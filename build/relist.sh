#!/bin/bash
# Developer tool: recomputes pom.xml's list of files that don't build yet. Starts from an empty list
# and leaves out each file the compilers report, round after round, until the rest compiles.
cd "$(dirname "$0")/.."
L=$(mktemp); : > "$L"
for i in $(seq 1 40); do
  python3 - "$L" <<'P'
import re, sys
ex = sorted({l.strip() for l in open(sys.argv[1]) if l.strip()}) or ["NONE"]
s = open('pom.xml').read()
block = "\n".join("                    <exclude>%s</exclude>" % e for e in ex)
s = re.sub(r'(<excludes>\n)(.*?)(\n\s*</excludes>)', lambda m: m.group(1) + block + m.group(3), s, count=1, flags=re.S)
open('pom.xml', 'w').write(s)
P
  rm -rf target/build-src target/classes/video target/classes/app target/classes/tv
  if mvn -B -q compile -Dmaven.compiler.maxerrs=10000 > target/relist.log 2>&1; then
    echo "compiles, $(wc -l < "$L") files listed"; exit 0; fi
  new=$(grep -oE 'build-src/[A-Za-z0-9_/$.]+\.(kt|java)' target/relist.log | sed 's|build-src/||' | sort -u)
  [ -z "$new" ] && { echo "build fails outside the sources: see target/relist.log"; exit 1; }
  echo "round $i: $(echo "$new" | wc -l) more files"; echo "$new" >> "$L"
done
