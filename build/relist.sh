#!/bin/bash
# Developer tool: recomputes pom.xml's list of files that don't build yet. Starts from an empty list
# and leaves out each file the compilers report, round after round, until the rest compiles.
# Usage: build/relist.sh [pom file in the project root [build dir]], default pom.xml and target.
cd "$(dirname "$0")/.."
P=${1:-pom.xml} B=${2:-target}
L=$(mktemp); : > "$L"
for i in $(seq 1 40); do
  python3 - "$L" "$P" <<'E'
import re, sys
ex = sorted({l.strip() for l in open(sys.argv[1]) if l.strip()}) or ["NONE"]
s = open(sys.argv[2]).read()
block = "\n".join("                    <exclude>%s</exclude>" % e for e in ex)
s = re.sub(r'(<excludes>\n)(.*?)(\n\s*</excludes>)', lambda m: m.group(1) + block + m.group(3), s, count=1, flags=re.S)
open(sys.argv[2], 'w').write(s)
E
  rm -rf $B/build-src $B/classes/video $B/classes/app $B/classes/tv
  if mkdir -p $B; mvn -B -q -f "$P" compile -DbuildDir="$(realpath $B)" -Dmaven.compiler.maxerrs=10000 > $B/relist.log 2>&1; then
    echo "compiles, $(wc -l < "$L") files listed"; exit 0; fi
  new=$(grep -oE 'build-src/[A-Za-z0-9_/$.]+\.(kt|java)' $B/relist.log | sed 's|build-src/||' | sort -u)
  [ -z "$new" ] && { echo "build fails outside the sources: see $B/relist.log"; exit 1; }
  echo "round $i: $(echo "$new" | wc -l) more files"; echo "$new" >> "$L"
done
