#!/usr/bin/env python3
"""Stand-in for the 2D-Doc verification server, which can't be had here.

Serves 127.0.0.1 and ignores the path's prefix, so SERVER_URL and SERVER_TEST_URL both reach it:
  POST .../login            200 when the Basic credentials match an --account, else 403
  POST .../2ddoc/content    checks the JSON body's twoDDoc and answers a ResultResponse
  GET  .../dyndata/<value>  the external fields stored for <value> in dyndata.json
Usage: python3 stubs/twoddoc_server.py --port 8080 --account LOGIN:PASSWORD [--account ...]
"""
import argparse
import base64
import json
import os
import re
import sys
from datetime import date, timedelta
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import unquote

GS, US = "\x1d", "\x1f"

# Certificates this stub knows: (certification authority id, certificate id)
KNOWN_CERTIFICATES = {("FR00", "0001"), ("FR01", "0002")}

# Labels of the message field ids this stub knows; any other id is its own label
LABELS = {
    "10": "Bénéficiaire",
    "12": "Adresse",
    "22": "Code postal",
    "24": "Pays",
    "25": "Ville",
    "40": "Numéro fiscal",
}

DYNDATA = json.load(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "dyndata.json"), encoding="utf-8"))


class BadDocument(Exception):
    pass


def parse_date(hex_days):
    """4 hex digits: days since 2000-01-01, FFFF for none."""
    if not re.fullmatch(r"[0-9A-Fa-f]{4}", hex_days):
        raise BadDocument("Date illisible dans l'en-tête : " + hex_days)
    if hex_days.upper() == "FFFF":
        return None
    return (date(2000, 1, 1) + timedelta(days=int(hex_days, 16))).strftime("%d/%m/%Y")


def check(text):
    """The ResultResponse for a 2D-Doc text; BadDocument when it is empty or its header doesn't parse."""
    if not text:
        raise BadDocument("Le 2D-Doc est vide")
    if not text.startswith("DC") or not re.fullmatch(r"0[1-4]", text[2:4]):
        raise BadDocument("En-tête 2D-Doc inconnu : " + text[:4])
    version = int(text[2:4])
    size = 22 + (2 if version >= 3 else 0) + (2 if version >= 4 else 0)
    if len(text) < size:
        raise BadDocument("En-tête 2D-Doc trop court")
    authority, certificate, doc_type = text[4:8], text[8:12], text[20:22]
    doc_date, sig_date = parse_date(text[12:16]), parse_date(text[16:20])

    message, signed, signature = text[size:].partition(US)
    fields = []
    for part in message.split(GS):
        if part:
            fields.append({"id": part[:2], "label": LABELS.get(part[:2], part[:2]), "value": part[2:]})
    fields.append({"id": "AC", "label": "Autorité de certification", "value": authority})
    fields.append({"id": "CERT", "label": "Certificat", "value": certificate})
    if doc_date:
        fields.append({"id": "DOC_DATE", "label": "Date d'émission", "value": doc_date})
    if sig_date:
        fields.append({"id": "SIG_DATE", "label": "Date de signature", "value": sig_date})

    if not signed or not signature:
        status, error = "INVALID", "Le 2D-Doc n'est pas signé"
    elif not re.fullmatch(r"[A-Z2-7]+=*", signature):
        status, error = "INVALID", "La signature n'est pas en base32"
    elif (authority, certificate) in KNOWN_CERTIFICATES:
        status, error = "VALID", None
    else:
        status, error = "NON_CONCLUSIVE", None
    if error:
        fields.insert(0, {"id": "CHECK_ERROR", "label": "Erreur", "value": error})
    return {"documentType": doc_type, "barcodeStatus": status, "pages": [{"title": "Document", "fields": fields}]}


class Handler(BaseHTTPRequestHandler):
    accounts = set()

    def answer(self, status, body=None):
        data = json.dumps(body).encode("utf-8") if body is not None else b""
        self.send_response(status)
        self.send_header("Content-Type", "application/json;charset=UTF-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def authorized(self):
        header = self.headers.get("Authorization", "")
        if not header.startswith("Basic "):
            return False
        try:
            login, _, password = base64.b64decode(header[6:]).decode("utf-8").partition(":")
        except ValueError:
            return False
        return (login, password) in self.accounts

    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length", 0)))
        if self.path.endswith("/login"):
            self.answer(200 if self.authorized() else 403)
        elif self.path.endswith("/2ddoc/content"):
            if not self.authorized():
                self.answer(403, {"errorKey": "FORBIDDEN", "errorMessage": "Identifiants refusés"})
                return
            try:
                self.answer(200, check(json.loads(body or b"{}").get("twoDDoc")))
            except BadDocument as e:
                self.answer(400, {"errorKey": "BAD_2DDOC", "errorMessage": str(e)})
        else:
            self.answer(404)

    def do_GET(self):
        match = re.search(r"/dyndata/([^/]+)$", self.path)
        if not match:
            self.answer(404)
            return
        value = unquote(match.group(1))
        if value in DYNDATA:
            self.answer(200, {"data": DYNDATA[value]})
        else:
            self.answer(404, {"error": "Données introuvables", "message": "Aucune donnée externe pour " + value})


def main():
    parser = argparse.ArgumentParser(description="Stand-in 2D-Doc verification server")
    parser.add_argument("--port", type=int, default=8080)
    parser.add_argument("--account", action="append", default=[], help="LOGIN:PASSWORD")
    args = parser.parse_args()
    Handler.accounts = {tuple(account.split(":", 1)) for account in args.account}
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("Serveur 2D-Doc de remplacement sur http://127.0.0.1:%d/" % args.port, file=sys.stderr)
    server.serve_forever()


if __name__ == "__main__":
    main()
